// Stand-in for the platform: bill links, read from the stand-in store's botp_link rows.
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BFTrackerServiceHelper {

    /** Target entity to the ids of the target bills made from the given source bills. */
    public static Map<String, HashSet<Long>> findTargetBills(String sourceEntity, Long[] ids) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        QFilter filter = new QFilter("sourceentity", "=", sourceEntity).and("sourcebillid", "in", ids);
        for (DynamicObject link : Store.find("botp_link", filter)) {
            targets.computeIfAbsent(link.getString("targetentity"), name -> new HashSet<>()).add(link.getLong("targetbillid"));
        }
        return targets;
    }
}
