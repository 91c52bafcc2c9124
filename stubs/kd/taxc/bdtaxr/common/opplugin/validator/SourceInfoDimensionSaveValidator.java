// Stand-in for the tax cloud's base module: the data dimension check of tax source bills.
package kd.taxc.bdtaxr.common.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SourceInfoDimensionSaveValidator extends AbstractValidator {
    private final String taxCategory;
    private final String orgKey;

    public SourceInfoDimensionSaveValidator(String taxCategory, String orgKey) {
        this.taxCategory = taxCategory;
        this.orgKey = orgKey;
    }

    public SourceInfoDimensionSaveValidator(String taxCategory) {
        this(taxCategory, "org");
    }

    /** Where the org has a dimension setting for the tax category, the bill must follow it. */
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            QFilter filter = new QFilter("org", "=", bill.getLong(orgKey)).and("taxcategory", "=", taxCategory);
            DynamicObject setting = BusinessDataServiceHelper.loadSingle("bdtaxr_dimension_setting", "bizdimensiontype", filter.toArray());
            if (setting != null && (!setting.getString("bizdimensiontype").equals(bill.getString("bizdimensiontype"))
                    || StringUtils.isBlank(bill.getString("bizdimensionid")))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("税务组织已设置数据维度“%s”，请按该维度填写数据维度。",
                        "SourceInfoDimensionSaveValidator_0", "taxc-bdtaxr-common", setting.getString("bizdimensiontype")));
            }
        }
    }
}
