// Stand-in for the tax library: text helpers.
package kd.taxc.bdtaxr.common.util.string;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return StringUtils.isNotBlank(s);
    }

    /** Masks a sensitive number: all but its first 3 and last 4 characters (first and last of a short one). */
    public static String dealWithSensitive(String s) {
        if (s == null || s.length() < 3) {
            return s;
        }
        int head = s.length() > 7 ? 3 : 1;
        int tail = s.length() > 7 ? 4 : 1;
        return s.substring(0, head) + StringUtils.repeat('*', s.length() - head - tail) + s.substring(s.length() - tail);
    }
}
