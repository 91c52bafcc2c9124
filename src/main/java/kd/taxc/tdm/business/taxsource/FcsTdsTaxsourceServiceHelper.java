/*
 * Syncs the sourcestatus flag of asset master data with the tax-source bills that bind those
 * assets. It collects every bound asset id from the bills, loads those assets, sets the flag and
 * saves them in one batch.
 */
package kd.taxc.tdm.business.taxsource;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 税源与资产主数据
 */
public class FcsTdsTaxsourceServiceHelper {

    /**
     * 税源保存后，绑定的资产主数据标为已生成税源（1）；删除后标回未生成（0）
     */
    public static void updateAssetDataSourceStatus(DynamicObject[] bills, String operation) {
        List<Long> assetIds = Arrays.stream(bills)
                .flatMap(bill -> bill.getDynamicObjectCollection("assetdatas").stream())
                .map(row -> row.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        DynamicObject[] assets = BusinessDataServiceHelper.load("tdm_asset_data", "id,sourcestatus", new QFilter[]{new QFilter("id", "in", assetIds)});
        for (DynamicObject asset : assets) {
            // Any operation other than save, such as delete, sets 0; an asset bound by several
            // bills is loaded once by the in filter.
            asset.set("sourcestatus", "save".equals(operation) ? "1" : "0");
        }
        SaveServiceHelper.save(assets);
    }
}
