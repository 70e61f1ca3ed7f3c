// Stand-in for the host platform: removes matching records from the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.rows(entity);
        int before = rows.size();
        rows.removeIf(row -> QFilter.testAll(filters, row));
        return before - rows.size();
    }
}
