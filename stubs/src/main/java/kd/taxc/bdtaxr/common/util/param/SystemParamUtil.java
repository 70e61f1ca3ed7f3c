// Stand-in for the tax library: each org's app parameters, from rows of bos_appparam.
package kd.taxc.bdtaxr.common.util.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamUtil {
    public static Object getAppParameter(String appId, String key, Long orgId) {
        DynamicObject param = QueryServiceHelper.queryOne("bos_appparam", "value", new QFilter[]{
                new QFilter("app", "=", appId), new QFilter("key", "=", key), new QFilter("org", "=", orgId)});
        return param == null ? null : param.get("value");
    }

    public static boolean getZeroDeclareParameter(String appId, String key, Long orgId) {
        return Boolean.parseBoolean(String.valueOf(getAppParameter(appId, key, orgId)));
    }
}
