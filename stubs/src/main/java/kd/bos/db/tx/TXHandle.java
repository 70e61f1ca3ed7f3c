// Stand-in for the host platform: closing a handle marked for rollback puts the store back.
package kd.bos.db.tx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class TXHandle implements AutoCloseable {
    private final Map<String, List<DynamicObject>> tables = new HashMap<>();
    private final Map<DynamicObject, Map<String, Object>> values = DataStore.snapshot(tables);
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            DataStore.restore(tables, values);
        }
    }
}
