// Stand-in for the tax cloud's base module: tax sources, the store's tsate_taxsource rows.
package kd.taxc.bdtaxr.common.helper.tsate;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class TsateTaxsourceServiceHelper {

    /** Removes the tax sources of this type generated from the deleted origin bills. */
    public static void afterDeleteOriginBillSource(List<Long> ids, String taxsourceTypeName) {
        QFilter filter = new QFilter("sourcetype", "=", taxsourceTypeName).and("sourcebillid", "in", ids);
        DeleteServiceHelper.delete("tsate_taxsource", filter.toArray());
    }
}
