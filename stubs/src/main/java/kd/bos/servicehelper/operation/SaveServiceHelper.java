// Stand-in for the host platform: keeps records in the in-memory store under their type's name.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {

    /** Gives each record without an id a new one and replaces a stored record of the same id. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject object : dataEntities) {
            if (object.getLong("id") == 0L) {
                object.set("id", DataStore.newId());
            }
            List<DynamicObject> rows = DataStore.rows(object.getDataEntityType().getName());
            rows.removeIf(row -> row != object && row.getLong("id") == object.getLong("id"));
            if (!rows.contains(object)) {
                rows.add(object);
            }
        }
        return dataEntities;
    }
}
