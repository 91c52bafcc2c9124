// Stand-in for the platform: its database, an in-memory store of rows by entity name that Host fills.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class Store {
    private static final Map<String, List<DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static long currUserId;

    public static Map<String, List<DynamicObject>> entities() {
        return ENTITIES;
    }

    public static List<DynamicObject> rows(String entity) {
        return ENTITIES.computeIfAbsent(entity, name -> new ArrayList<>());
    }

    public static List<DynamicObject> find(String entity, QFilter... filters) {
        return ENTITIES.getOrDefault(entity, new ArrayList<>()).stream().filter(row -> QFilter.testAll(row, filters)).collect(Collectors.toList());
    }

    /** Stores the row in its entity, replacing the row with its id; a row without one gets a new id. */
    public static void put(DynamicObject row) {
        List<DynamicObject> rows = rows(row.getDataEntityType().getName());
        if (row.getLong("id") == 0) {
            long max = ENTITIES.values().stream().flatMap(List::stream).mapToLong(one -> one.getLong("id")).max().orElse(0);
            row.set("id", max + 1);
        }
        rows.removeIf(one -> one != row && one.getLong("id") == row.getLong("id"));
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public static long getCurrUserId() {
        return currUserId;
    }

    static void reset(long userId) {
        ENTITIES.clear();
        currUserId = userId;
    }
}
