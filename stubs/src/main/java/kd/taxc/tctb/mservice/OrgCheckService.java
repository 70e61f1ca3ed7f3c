// Stand-in for the tax base app's OrgCheckService, answering from the in-memory store.
package kd.taxc.tctb.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgCheckService {

    /** Passes ({"code": "false"}) when the org is stored in bos_org and enabled ("1"). */
    public Map<String, String> orgEnable(Long orgId, boolean check) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        if (org == null) {
            return fail("组织不存在。");
        }
        return "1".equals(org.getString("enable")) ? pass() : fail(String.format("组织%s未启用。", org.getString("name")));
    }

    /** Passes when the org has a tax main record. */
    public Map<String, String> isTaxPayerAuth(String orgId, String declarePage, boolean check) {
        boolean taxMain = QueryServiceHelper.exists("tctb_tax_main", new QFilter[]{new QFilter("orgid", "=", orgId)});
        return taxMain ? pass() : fail("该组织未维护税务主体信息，不能申报。");
    }

    private static Map<String, String> pass() {
        Map<String, String> result = new HashMap<>();
        result.put("code", "false");
        return result;
    }

    private static Map<String, String> fail(String failInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("code", "true");
        result.put("failInfo", failInfo);
        return result;
    }
}
