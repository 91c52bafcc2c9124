// Stand-in for the tax cloud's base module: tax main data, read from the store's tctb_tax_main rows.
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {

    /** The audited (status C), usable (enable 1) tax main row of the tax org. */
    private static DynamicObject auditedTaxcMain(QFilter orgFilter) {
        QFilter filter = orgFilter.and("status", "=", "C").and("enable", "=", "1");
        return BusinessDataServiceHelper.loadSingle("tctb_tax_main", "id,taxorg,status,enable", filter.toArray());
    }

    public static TaxResult<DynamicObject> queryTaxcMainByOrgNum(String orgNumber) {
        DynamicObject taxcMain = auditedTaxcMain(new QFilter("taxorg.number", "=", orgNumber));
        return taxcMain == null ? TaxResult.fail() : TaxResult.success(taxcMain);
    }

    public static TaxResult<Boolean> isTaxcMainByOrgNum(String orgNumber) {
        return auditedTaxcMain(new QFilter("taxorg.number", "=", orgNumber)) == null ? TaxResult.fail() : TaxResult.success(true);
    }

    public static TaxResult<Boolean> isTaxcMainByOrgId(Long orgId) {
        return auditedTaxcMain(new QFilter("taxorg", "=", orgId)) == null ? TaxResult.fail() : TaxResult.success(true);
    }
}
