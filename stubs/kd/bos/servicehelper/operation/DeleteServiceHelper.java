// Stand-in for the platform: deletes rows from the stand-in store.
package kd.bos.servicehelper.operation;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int before = Store.rows(entity).size();
        Store.rows(entity).removeIf(row -> QFilter.testAll(row, filters));
        return before - Store.rows(entity).size();
    }
}
