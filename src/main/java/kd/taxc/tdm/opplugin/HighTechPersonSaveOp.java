/*
 * On save, runs three independent checks on each record: the tax organization must be among the
 * ids returned for the current user, the leave time must not be before the entry time, and the
 * linked user must be enabled. onPreparePropertys loads the four fields these checks read. Failing
 * one check does not stop the others, so a single record can collect up to three error messages.
 */
package kd.taxc.tdm.opplugin;

import java.util.Date;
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

public class HighTechPersonSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Adds the fields that the validator reads, so that they are loaded on the data entities
     * passed to it.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //增加取数字段
        e.getFieldKeys().add("taxorg");
        e.getFieldKeys().add("leavetime");
        e.getFieldKeys().add("entrytime");
        e.getFieldKeys().add("user");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                Long currUserId = RequestContext.get().getCurrUserId();
                // The lookup is fetched once per validate call and shared by every record in the
                // batch.
                TaxResult<List<Long>> listTaxResult = TaxcCombineDataServiceHelper.queryTaxcOrgIdsByIsTaxpayerWithPerm(currUserId);
                List<Long> data = listTaxResult.getData();
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject info = dataEntity.getDataEntity();
                    DynamicObject taxOrg = info.getDynamicObject("taxorg");
                    // A record with no tax org passes. If the lookup returned no list, every
                    // record that has a tax org fails.
                    if (taxOrg != null && (data == null || !data.contains(taxOrg.getLong("id")))) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("满足校验条件的税务组织不存在，请修改。", "HighTechPersonSaveOp_0", "taxc-tdm-opplugin"));
                    }
                    // If either date is missing, the ordering check is skipped.
                    Date leaveTime = info.getDate("leavetime");
                    Date entryTime = info.getDate("entrytime");
                    //判断离职时间要大于等于入职时间
                    if (leaveTime != null && entryTime != null && leaveTime.compareTo(entryTime) < 0) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("离职时间不能小于入职时间，请修改。", "HighTechPersonSaveOp_1", "taxc-tdm-opplugin"));
                    }
                    //判断人员是否存在
                    DynamicObject user = info.getDynamicObject("user");
                    // A record with no user passes. For a linked user, the check only reads the
                    // enable flag, and false fails.
                    if (user != null && !user.getBoolean("enable")) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("满足校验条件的人员不存在，请修改。", "HighTechPersonSaveOp_2", "taxc-tdm-opplugin"));
                    }
                }
            }
        });
    }

}
