// Stand-in for the tax library: what the declaration engine hands a fetch plug-in.
package kd.taxc.bdtaxr.common.vo;

import java.util.HashMap;
import java.util.Map;

public class BussinessParamsVo {
    private String orgId;
    private Map<String, Object> extendParams = new HashMap<>();

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }
}
