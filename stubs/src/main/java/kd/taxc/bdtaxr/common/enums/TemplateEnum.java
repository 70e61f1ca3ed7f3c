// Stand-in for the tax library: declaration templates and their declaration pages.
package kd.taxc.bdtaxr.common.enums;

public enum TemplateEnum {
    CCXWS("tcvat_ccxws_declare");

    private final String declarePage;

    TemplateEnum(String declarePage) {
        this.declarePage = declarePage;
    }

    public String getDeclarePage() {
        return declarePage;
    }
}
