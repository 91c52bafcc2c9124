/*
 * Maps each asset tax-source flag to a localized display name and to the form entity that holds
 * that kind of source. Lookups go by flag string through a linear scan of the four constants. An
 * unknown flag makes both public getters return null rather than throw.
 */
package kd.taxc.tdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 资产税源标识：标识名、名称、税源表单
 */
public enum TaxSourceEnum {
    FCSSOURCE("fcssource", ResManager.loadKDString("房产税源", "TaxSourceEnum_0", "taxc-tdm-common"), "tdm_fcs_basic_info"),
    TDSSOURCE("tdssource", ResManager.loadKDString("土地税源", "TaxSourceEnum_1", "taxc-tdm-common"), "tdm_tds_basic_info"),
    CARSOURCE("carsource", ResManager.loadKDString("车辆税源", "TaxSourceEnum_2", "taxc-tdm-common"), "tdm_car_tax_fund_info"),
    SHIPSOURCE("shipsource", ResManager.loadKDString("船舶税源", "TaxSourceEnum_3", "taxc-tdm-common"), "tdm_ship_tax_fund_info");

    private final String sourceName;
    private final String name;
    /**
     * Form entity name, for example shipsource maps to tdm_ship_tax_fund_info.
     */
    private final String metadataName;

    TaxSourceEnum(String sourceName, String name, String metadataName) {
        this.sourceName = sourceName;
        this.name = name;
        this.metadataName = metadataName;
    }

    private static TaxSourceEnum getBySourceName(String sourceName) {
        for (TaxSourceEnum value : values()) {
            // Calls equals on the constant's own flag, so a null argument matches nothing and
            // falls through to null.
            if (value.sourceName.equals(sourceName)) {
                return value;
            }
        }
        return null;
    }

    public static String getNameBySourceName(String sourceName) {
        TaxSourceEnum value = getBySourceName(sourceName);
        return value == null ? null : value.name;
    }

    public static String getMetadataNameBySourceName(String sourceName) {
        TaxSourceEnum value = getBySourceName(sourceName);
        return value == null ? null : value.metadataName;
    }
}
