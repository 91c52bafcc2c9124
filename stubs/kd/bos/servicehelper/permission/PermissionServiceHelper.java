// Stand-in for the platform: org permissions, read from the stand-in store's bos_user row.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermissionServiceHelper {

    /**
     * Ignores includeSub, unlike the platform, where true also adds the subordinate orgs of
     * permitted ones.
     */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", "id,allorgperm,permorgs", new QFilter("id", "=", userId).toArray());
        if (user == null) {
            return new HasPermOrgResult(false, new ArrayList<>());
        }
        List<Long> orgs = user.getDynamicObjectCollection("permorgs").stream().map(row -> row.getLong("org")).collect(Collectors.toList());
        return new HasPermOrgResult(user.getBoolean("allorgperm"), orgs);
    }
}
