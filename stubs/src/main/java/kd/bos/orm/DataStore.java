// Stand-in for the host platform: the in-memory store behind the service helpers.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class DataStore {
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    private DataStore() {
    }

    public static synchronized List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** Keeps the tables and every stored object's values as they are now; running the result puts them back. */
    public static synchronized Runnable snapshot() {
        Map<String, List<DynamicObject>> tables = new HashMap<>();
        Map<DynamicObject, Map<String, Object>> values = new HashMap<>();
        TABLES.forEach((entity, rows) -> {
            tables.put(entity, new ArrayList<>(rows));
            rows.forEach(row -> values.put(row, new LinkedHashMap<>(row.getDataStorage())));
        });
        return () -> {
            synchronized (DataStore.class) {
                TABLES.clear();
                TABLES.putAll(tables);
                values.forEach((row, stored) -> {
                    row.getDataStorage().clear();
                    row.getDataStorage().putAll(stored);
                });
            }
        };
    }
}
