/*
 * Validates and saves boat tax source records. It uses the same three validators as enabling,
 * keyed on the orgfield header field. Inside the save transaction it then updates the status of
 * the linked asset master data through a shared helper, passing the "save" action.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.opplugin.validator.SourceInfoDimensionSaveValidator;
import kd.taxc.tdm.business.depreciation.AssetDataSaveValidator;
import kd.taxc.tdm.business.taxsource.FcsTdsTaxsourceServiceHelper;

/**
 * 税源信息保存
 **/
public class BoatTaxSourceInfoSaveOp extends AbstractOperationServicePlugIn {

    /**
     * 加校验器
     *
     * @param e
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 税源维度, 单据头字段
        e.getValidators().add(new TaxSourceInfoSaveValidator("orgfield"));
        // 数据维度信息
        e.getValidators().add(new SourceInfoDimensionSaveValidator(BaseTaxCategory.CCS, "orgfield"));
        // 税务调整资产主数据
        e.getValidators().add(new AssetDataSaveValidator());
    }

    /**
     * 开启事务
     *
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // This runs in the operation transaction after validation has passed, so the asset data
        // status changes commit or roll back together with the save itself.
        FcsTdsTaxsourceServiceHelper.updateAssetDataSourceStatus(dataEntities, "save");
    }
}
