// Stand-in for the tax library: new declaration ids and bill numbers.
package kd.taxc.bdtaxr.common.declare.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.orm.DataStore;

public class DeclareServiceHelper {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    public static Long generateSBBId(String entity) {
        return DataStore.newId();
    }

    public static String generateSBBNo(String entity) {
        return "SBB" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", SEQUENCE.incrementAndGet());
    }
}
