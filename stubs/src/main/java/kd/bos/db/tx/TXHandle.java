// Stand-in for the host platform: closing a handle marked for rollback puts the store back.
package kd.bos.db.tx;

import kd.bos.orm.DataStore;

public class TXHandle implements AutoCloseable {
    private final Runnable restore = DataStore.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            restore.run();
        }
    }
}
