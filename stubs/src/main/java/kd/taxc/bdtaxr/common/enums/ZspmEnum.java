// Stand-in for the tax library: the items of the unified declarations, with their template types
// and zero-declare parameter keys; each name equals the item's name in the tax main cards.
package kd.taxc.bdtaxr.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.common.constant.ZspmConstant;

public enum ZspmEnum {
    DFSLJSJJ(ZspmConstant.ID_DFSLJSJJ_ZPSM, "地方水利建设基金", "qtsf_tysbb", "zerodeclare_sljsjj"),
    DWFHF(ZspmConstant.ID_DWFHF_ZPSM, "堤围防护费", "qtsf_tysbb", "zerodeclare_dwfhf"),
    GHJH(ZspmConstant.ID_GHJH_ZPSM, "工会经费", "qtsf_tysbb", "zerodeclare_ghjf"),
    GHCBJ(ZspmConstant.ID_GHCBJ_ZPSM, "工会筹备金", "qtsf_tysbb", "zerodeclare_ghcbj"),
    CZLJCLF(ZspmConstant.ID_CZLJCLF_ZPSM, "城镇垃圾处理费", "qtsf_fsstysbb", "zerodeclare_czljcl");

    private static final String[] ZERO_FIELDS = {"ysx", "jcx", "sskcs", "jmse", "yjse"};
    private static final String[] EMPTY_FIELDS = {"deductioncode", "xgmjmxz", "xgmjzbl"};
    private final Long zspmId;
    private final String name;
    private final String templateType;
    private final String paramKey;

    ZspmEnum(Long zspmId, String name, String templateType, String paramKey) {
        this.zspmId = zspmId;
        this.name = name;
        this.templateType = templateType;
        this.paramKey = paramKey;
    }

    public String getName() {
        return name;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getParamKey() {
        return paramKey;
    }

    public String[] getZeroFields() {
        return ZERO_FIELDS;
    }

    public String[] getEmptyFields() {
        return EMPTY_FIELDS;
    }

    public static ZspmEnum valueOfZspmId(Long zspmId) {
        for (ZspmEnum e : values()) {
            if (e.zspmId.equals(zspmId)) {
                return e;
            }
        }
        return null;
    }

    public static List<Long> getZspmIdsByTemplateType(String templateType) {
        List<Long> ids = new ArrayList<>();
        for (ZspmEnum e : values()) {
            if (e.templateType.equals(templateType)) {
                ids.add(e.zspmId);
            }
        }
        return ids;
    }

    public static Long getZspmIdByNameAndTemplateType(String name, String templateType) {
        for (ZspmEnum e : values()) {
            if (e.name.equals(name) && e.templateType.equals(templateType)) {
                return e.zspmId;
            }
        }
        return null;
    }
}
