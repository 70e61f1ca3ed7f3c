// Stand-in for the tax library: grants only what rows of perm_userpermission grant.
package kd.taxc.bdtaxr.common.tctb.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionUtils {
    public static Boolean getPermByUserIdOrg(Long orgId, Long userId, String appId, String entity, String permItem) {
        return QueryServiceHelper.exists("perm_userpermission", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("org", "=", orgId), new QFilter("app", "=", appId), new QFilter("entity", "=", entity),
                new QFilter("permitem", "=", permItem)});
    }
}
