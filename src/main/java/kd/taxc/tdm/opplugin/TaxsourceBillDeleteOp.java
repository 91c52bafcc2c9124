/*
 * Before the delete transaction runs, maps the deleted bill's entity name to a tax-source type
 * name and passes the deleted ids to TsateTaxsourceServiceHelper so that the dependent tax-source
 * data is updated. Bills of entity types not in the map are only logged and left alone. Only the
 * "delete" operation key triggers this.
 */
package kd.taxc.tdm.opplugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.helper.tsate.TsateTaxsourceServiceHelper;

/**
 * 删除单据PlugIn
 */

public class TaxsourceBillDeleteOp extends AbstractOperationServicePlugIn {

    private static Log LOGGER = LogFactory.getLog(TaxsourceBillDeleteOp.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // 更新税源
        if ("delete".equals(args.getOperationKey())) {
            // The ids are gathered before the lookup, so they are still collected even when the
            // entity type turns out to be unsupported.
            List<Long> deleteIds = Arrays.stream(args.getDataEntities())
                    .map(item -> item.getLong("id"))
                    .collect(Collectors.toList());

            // The keys are form entity names and the values are type names passed on unchanged; a
            // bill type is added here by putting its entity name and type name into the map.
            Map<String, String> map = new HashMap<>(8);
            // 房产税基础信息
            map.put("tdm_fcs_basic_info", "FCJCXX");
            // 房产出租信息
            map.put("tdm_house_rental_info", "FCCZXX");
            // 土地使用信息
            map.put("tdm_tds_basic_info", "TDSYXX");
            // 车辆使用信息
            map.put("tdm_car_tax_fund_info", "CLSYXX");
            // 船舶使用信息
            map.put("tdm_ship_tax_fund_info", "CBSYXX");
            // 固体废物使用信息
            map.put("tdm_solid_waste_info", "GTFWSYXX");
            // 噪声使用信息
            map.put("tdm_noise_info", "ZSSYXX");
            // 大气污染物、水污染物
            map.put("tdm_pollution_air_water", "DQWRSYXX");

            // The entity type comes from the plugin's bound bill type, so every entity in this
            // call maps to the same tax-source type.
            String billMeta = this.billEntityType.getName();
            String taxsourceTypeEnumName = map.get(billMeta);
            if (taxsourceTypeEnumName == null) {
                LOGGER.info("TaxsourceBillDeleteOp不支持税源类型：" + billMeta);
                return;
            }
            TsateTaxsourceServiceHelper.afterDeleteOriginBillSource(deleteIds, taxsourceTypeEnumName);
        }
    }
}
