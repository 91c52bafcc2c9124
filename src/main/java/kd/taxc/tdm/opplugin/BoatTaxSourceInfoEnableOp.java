/*
 * Enables boat tax source records. It preloads the business dimension, accounting organization,
 * linked asset data and end fields, then registers three validators on the orgfield header field:
 * tax source info, CCS dimension data, and asset data.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.opplugin.validator.SourceInfoDimensionSaveValidator;
import kd.taxc.tdm.business.depreciation.AssetDataSaveValidator;

/**
 * 船舶税源信息 启用
 */
public class BoatTaxSourceInfoEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These keys are added to the fields the operation loads, so that the validators and later
        // steps can read them even when the form did not request them.
        e.getFieldKeys().add("bizdimensionname");
        e.getFieldKeys().add("bizdimensiontype");
        e.getFieldKeys().add("bizdimensionid");
        e.getFieldKeys().add("accountorg");
        e.getFieldKeys().add("assetdatas");
        e.getFieldKeys().add("end");

    }

    /**
     * 单据头增加校验器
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
}
