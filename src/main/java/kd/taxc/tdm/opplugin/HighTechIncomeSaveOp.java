/*
 * On save, checks that each record's tax organization is among the organization ids that
 * queryTaxcOrgIdsByIsTaxpayerWithPerm returns for the current user. onPreparePropertys loads the
 * taxorg field so that the validator added in onAddValidators can read it. Each failing record
 * gets its own error message.
 */
package kd.taxc.tdm.opplugin;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;

public class HighTechIncomeSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Adds taxorg to the fields loaded for this operation so that the validator can read it from
     * each data entity.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //增加取数字段
        e.getFieldKeys().add("taxorg");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                Long currUserId = RequestContext.get().getCurrUserId();
                // The lookup runs once per validate call, and its id list is shared by every
                // record in the batch.
                TaxResult<List<Long>> listTaxResult = TaxcCombineDataServiceHelper.queryTaxcOrgIdsByIsTaxpayerWithPerm(currUserId);
                List<Long> data = listTaxResult.getData();
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject info = dataEntity.getDataEntity();
                    DynamicObject taxOrg = info.getDynamicObject("taxorg");
                    //判断组织是否存在
                    if (taxOrg != null && (data == null || !data.contains(taxOrg.getLong("id")))) {
                        // The error is attached to this record only, and the loop goes on checking
                        // the rest.
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("满足校验条件的税务组织不存在，请修改。", "HighTechIncomeSaveOp_0", "taxc-tdm-opplugin"));
                    }
                }
            }
        });
    }
}
