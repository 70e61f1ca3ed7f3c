// Stand-in for the host platform: keeps records in the in-memory store under their type's name.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {

    /** Gives each record without an id a new one and keeps a copy in place of a stored record of the same id. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject object : dataEntities) {
            if (object.getLong("id") == 0L) {
                object.set("id", DataStore.newId());
            }
            DynamicObject copy = DataStore.copy(object);
            List<DynamicObject> rows = DataStore.rows(object.getDataEntityType().getName());
            rows.replaceAll(row -> row.getLong("id") == copy.getLong("id") ? copy : row);
            if (!rows.contains(copy)) {
                rows.add(copy);
            }
        }
        return dataEntities;
    }
}
