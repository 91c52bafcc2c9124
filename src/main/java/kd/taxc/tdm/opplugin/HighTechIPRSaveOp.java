/*
 * Validates high-tech intellectual property records on save. It first fetches the ids of taxpayer
 * tax organizations the current user has permission for. For each record it then checks that the
 * accreditation date does not fall after the due date, that transfer details are present when the
 * get way is "B", and that any tax organization set is one of the permitted ids. Each failed rule
 * adds its own error message.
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
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;

public class HighTechIPRSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {

                // 定义当前登录用户
                Long currUserId = RequestContext.get().getCurrUserId();

                // 查询当前用户有权限的纳税人税务组织
                TaxResult<List<Long>> listTaxResult = TaxcCombineDataServiceHelper.queryTaxcOrgIdsByIsTaxpayerWithPerm(currUserId);
                // The permitted list is fetched once per validation run and reused for every
                // record in the batch.
                List<Long> data = listTaxResult.getData();

                // 获取单据行数据
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject info = dataEntity.getDataEntity();
                    // 授权日期
                    Date accreditDate = info.getDate("accreditdate");
                    // 到期日期
                    Date dueDate = info.getDate("duedate");
                    // The date order is only checked when both dates are filled. Equal dates pass,
                    // because only compareTo greater than 0 fails.
                    if (accreditDate != null && dueDate !=null) {
                        // 当授权日期大于知识产权到期日期，提示错误
                        if (accreditDate.compareTo(dueDate) > 0) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("授权日期要早于知识产权到期日期", "HighTechIPRSaveOp_0", "taxc-tdm-opplugin", new Object[0]));
                        }
                    }
                    String getWay = info.getString("getway");
                    if("B".equals(getWay)){
                        String transferor = info.getString("transferor");
                        Date transferDate = info.getDate("transferdate");
                        // An empty or null transferor, or a missing transfer date, fails the
                        // check. A transferor made only of spaces passes.
                        if (transferor==null || "".equals(transferor) || transferDate==null){
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("获得方式为转让时，需填写出让方和出让日期", "HighTechIPRSaveOp_1", "taxc-tdm-opplugin", new Object[0]));
                        }
                    }
                    DynamicObject taxOrg = info.getDynamicObject("taxorg");
                    // With a null permitted list, any record that has a tax organization fails. A
                    // record without a tax organization skips this check.
                    if(taxOrg != null && (data == null || !data.contains(taxOrg.getLong("id")))){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("满足校验条件的税务组织不存在，请修改。", "HighTechIPRSaveOp_2", "taxc-tdm-opplugin", new Object[0]));
                    }
                }
            }
        });
    }

}
