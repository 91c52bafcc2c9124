/*
 * Adds an error for each data entity whose tax org fails the tax main-data check, meaning
 * isTaxcMainByOrgId returns a non-success result. Entities without a tax org pass unchecked.
 * TaxOrgValidatorOp registers this validator and loads the field it reads.
 */
package kd.taxc.tdm.opplugin.liquor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

public class TaxOrgValidator extends AbstractValidator {

    /**
     * TaxOrgValidatorOp reuses this key so that it loads the same field this validator reads.
     */
    public static final String ORG_KEY = "taxorg";

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject currentObj = dataEntity.getDataEntity();
            DynamicObject org = currentObj.getDynamicObject(ORG_KEY);
            // 组织为空，直接跳过校验
            if (org != null
                    && !TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("当前税务组织未审核或不可用，无法执行当前操作。", "TaxOrgValidatorOp_0", "taxc-tdm-opplugin"));
            }
        }
    }

}
