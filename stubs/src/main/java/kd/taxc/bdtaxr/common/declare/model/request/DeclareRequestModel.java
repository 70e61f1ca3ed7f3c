// Stand-in for the tax library: what a declaration page asks the declaration engine for.
package kd.taxc.bdtaxr.common.declare.model.request;

import java.util.HashMap;
import java.util.Map;

public class DeclareRequestModel {
    private final String templateType;
    private final Long id;
    private final String billNo;
    private final String orgId;
    private final boolean refresh;
    private String skssqq;
    private String skssqz;
    private final Map<String, String> businessValues = new HashMap<>();
    private Map<String, Object> extendParams = new HashMap<>();

    public DeclareRequestModel(String templateType, Long id, String billNo, String orgId, boolean refresh) {
        this.templateType = templateType;
        this.id = id;
        this.billNo = billNo;
        this.orgId = orgId;
        this.refresh = refresh;
    }

    public String getTemplateType() {
        return templateType;
    }

    public Long getId() {
        return id;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getOrgId() {
        return orgId;
    }

    public Boolean getRefresh() {
        return refresh;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public void addBusinessValue(String key, String value) {
        businessValues.put(key, value);
    }

    public String getBusinessValue(String key) {
        return businessValues.get(key);
    }

    public Map<String, String> getBusinessValues() {
        return businessValues;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }
}
