// Stand-in for the host platform: loads copies of stored records from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return DataStore.rows(entity).stream().filter(row -> QFilter.testAll(filters, row)).findFirst().map(DataStore::copy).orElse(null);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        // Ignores selectProperties and returns all fields; the platform loads only the listed
        // ones.
        return loadSingle(entity, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, filters);
    }
}
