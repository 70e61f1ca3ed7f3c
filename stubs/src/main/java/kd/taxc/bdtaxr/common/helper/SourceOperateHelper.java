// Stand-in for the tax library: keeps the rows that tie a declaration to the ledger rows it used.
package kd.taxc.bdtaxr.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SourceOperateHelper {
    public static final String SOURCE_MAPPING = "tctb_declare_source";

    public static void saveMappingData(String entity, Long sbbid, List<DynamicObject> sources) {
        for (DynamicObject source : sources) {
            DynamicObject mapping = new DynamicObject(EntityMetadataCache.getDataEntityType(SOURCE_MAPPING));
            mapping.set("sbbid", sbbid);
            mapping.set("entity", entity);
            mapping.set("sourceid", source.getLong("id"));
            SaveServiceHelper.save(new DynamicObject[]{mapping});
        }
    }

    public static void deleteSourceTpEntity(String templateType, Long sbbid) {
        DeleteServiceHelper.delete(SOURCE_MAPPING, new QFilter[]{new QFilter("sbbid", "=", sbbid)});
    }
}
