// Stand-in for the tax library: a localized text; returns the given default text.
package kd.taxc.bdtaxr.common.i18n;

public class MultiLangEnumBridge {
    private final String text;

    public MultiLangEnumBridge(String text, String resourceId, String systemType) {
        this.text = text;
    }

    public String loadKDString() {
        return text;
    }
}
