// Stand-in for the tax cloud's base module: tax orgs of a user, from the store's bastax_taxorg rows.
package kd.taxc.bdtaxr.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

public class TaxcCombineDataServiceHelper {

    /** The usable (status 1) taxpayer orgs that the user may use. */
    public static TaxResult<List<Long>> queryTaxcOrgIdsByIsTaxpayerWithPerm(Long userId) {
        HasPermOrgResult perm = PermissionServiceHelper.getUserHasPermOrgs(userId, true);
        QFilter filter = new QFilter("istaxpayer", "=", true).and("status", "=", "1");
        List<Long> orgIds = QueryServiceHelper.query("bastax_taxorg", "org", filter.toArray()).stream()
                .map(row -> row.getLong("org"))
                .filter(orgId -> perm.hasAllOrgPerm() || perm.getHasPermOrgs().contains(orgId))
                .collect(Collectors.toList());
        return TaxResult.success(orgIds);
    }

    /** The same orgs, kept to those with audited, usable tax main data. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByIsTaxpayerWithPerm(Long userId) {
        List<Long> orgIds = queryTaxcOrgIdsByIsTaxpayerWithPerm(userId).getData().stream()
                .filter(orgId -> TaxcMainDataServiceHelper.isTaxcMainByOrgId(orgId).isSuccess())
                .collect(Collectors.toList());
        return TaxResult.success(orgIds);
    }
}
