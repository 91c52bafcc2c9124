/*
 * Checks the tax org on each bill's header, reading it from a field key that the caller passes in,
 * so forms with differently named org fields can share one validator. A missing org and an org the
 * tax main data service rejects give different errors, and at most one of them is raised per bill.
 */
package kd.taxc.tdm.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

/**
 * 税源信息单据头校验：税务组织必填，且为已审核可用的税务组织
 */
public class TaxSourceInfoSaveValidator extends AbstractValidator {
    private final String orgKey;

    public TaxSourceInfoSaveValidator(String orgKey) {
        this.orgKey = orgKey;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject org = dataEntity.getDataEntity().getDynamicObject(orgKey);
            if (org == null) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写税务组织。", "TaxSourceInfoSaveValidator_0", "taxc-tdm-opplugin"));
            } else if (!TaxcMainDataServiceHelper.isTaxcMainByOrgId(org.getLong("id")).isSuccess()) {
                addErrorMessage(dataEntity, ResManager.loadKDString("税务组织未审核或不可用，请修改。", "TaxSourceInfoSaveValidator_1", "taxc-tdm-opplugin"));
            }
        }
    }
}
