// Stand-in for the tax library: the declaration header (tcvat_nsrxx) of a declaration id.
package kd.taxc.bdtaxr.common.db.table.tctb;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class YbnsrService {
    public static DynamicObject queryYbnsr(String sbbid) {
        return sbbid == null ? null : BusinessDataServiceHelper.loadSingle(sbbid, "tcvat_nsrxx");
    }
}
