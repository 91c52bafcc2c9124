/*
 * On delete, updates the status of asset master data linked to the deleted records. It preloads
 * the number and linked asset data fields, then calls the shared helper inside the delete
 * transaction with the "delete" action.
 */
package kd.taxc.tdm.opplugin;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.taxc.tdm.business.taxsource.FcsTdsTaxsourceServiceHelper;

/**
 * 删除操作，更新关联资产主数据状态
 */
public class DeleteAssetDataStatusOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * 预加载字段
     *
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the linked asset data collection and the number, so the helper can reach them on
        // the entities being deleted.
        e.getFieldKeys().addAll(Arrays.asList("number", "assetdatas"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Being inside the transaction, the status update is undone if the delete itself rolls
        // back.
        FcsTdsTaxsourceServiceHelper.updateAssetDataSourceStatus(dataEntities, "delete");
    }
}
