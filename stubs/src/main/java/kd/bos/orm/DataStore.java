// Stand-in for the host platform: the in-memory store behind the service helpers.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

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

    /** Keeps the tables as they are now; running the result puts them back. */
    public static synchronized Runnable snapshot() {
        Map<String, List<DynamicObject>> tables = new HashMap<>();
        TABLES.forEach((entity, rows) -> tables.put(entity, new ArrayList<>(rows)));
        return () -> {
            synchronized (DataStore.class) {
                TABLES.clear();
                TABLES.putAll(tables);
            }
        };
    }

    /**
     * A copy as the store keeps and hands out records: entry rows copied too, references to other
     * records stay references, and a basedata field set to an id holds the record of that id.
     */
    public static DynamicObject copy(DynamicObject object) {
        Map<String, Object> values = new LinkedHashMap<>();
        object.getDataStorage().forEach((key, value) -> {
            String fieldType = object.getDataEntityType().getFieldType(key);
            if (fieldType != null && fieldType.startsWith("basedata:") && value != null && !(value instanceof DynamicObject)) {
                value = BusinessDataServiceHelper.loadSingle(value, fieldType.substring(9));
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) ((DynamicObjectCollection) value).clone();
                rows.replaceAll(DataStore::copy);
                value = rows;
            }
            values.put(key, value);
        });
        return new DynamicObject(object.getDataEntityType(), values);
    }
}
