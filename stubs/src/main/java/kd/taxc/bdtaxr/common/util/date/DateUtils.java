// Stand-in for the tax library: date helpers; period bounds are dates at midnight.
package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateUtils {
    public static final String YYYYMMDD_CHINESE = "yyyy年MM月dd日";

    public static String format(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Null for empty or malformed text. */
    public static Date stringToDate(String text) {
        return stringToDate(text, "yyyy-MM-dd");
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return text == null || text.isEmpty() ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date trunc(Date date) {
        return stringToDate(format(date));
    }

    public static Date addMonth(Date date, int months) {
        Calendar c = calendar(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /** 1 to 12. */
    public static int getMonthOfDate(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static Date getFirstDateOfMonth(Date date) {
        return firstOfPeriod(date, 1);
    }

    public static Date getLastDateOfMonth(Date date) {
        return lastOfPeriod(date, 1);
    }

    /** The last moment of the month's last day. */
    public static Date getLastDateOfMonth2(Date date) {
        return new Date(addMonth(getFirstDateOfMonth(date), 1).getTime() - 1);
    }

    public static Date getFirstDateOfSeason(Date date) {
        return firstOfPeriod(date, 3);
    }

    public static Date getLastDateOfSeason(Date date) {
        return lastOfPeriod(date, 3);
    }

    public static Date getFirstDateOfHalfYear(Date date) {
        return firstOfPeriod(date, 6);
    }

    public static Date getLastDateOfHalfYear(Date date) {
        return lastOfPeriod(date, 6);
    }

    public static Date getFirstDateOfYear(Date date) {
        return firstOfPeriod(date, 12);
    }

    public static Date getLastDateOfYear(Date date) {
        return lastOfPeriod(date, 12);
    }

    /** The period of the same length just before start..end: [start, end] of it. */
    public static List<Date> getPreDate(Date start, Date end) {
        List<Date> dates = new ArrayList<>();
        if (start != null && end != null) {
            Calendar s = calendar(start);
            Calendar e = calendar(end);
            int months = (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH) + 1;
            dates.add(getFirstDateOfMonth(addMonth(start, -months)));
            dates.add(getLastDateOfMonth(addMonth(start, -1)));
        }
        return dates;
    }

    /**
     * The tax period ("skssqq", "skssqz") due in the month of the date: the month, season, half year
     * or year that ended with the month before. Empty when none ends then, or for any other period kind.
     */
    public static Map<String, Date> getSkssqzMap(Date declaredate, String taxperiod) {
        Map<String, Date> map = new HashMap<>();
        int months = "month".equals(taxperiod) ? 1 : "season".equals(taxperiod) ? 3 : "halfyear".equals(taxperiod) ? 6 : "year".equals(taxperiod) ? 12 : 0;
        if (months > 0 && (getMonthOfDate(declaredate) - 1) % months == 0) {
            Date date = addMonth(declaredate, -1);
            map.put("skssqq", firstOfPeriod(date, months));
            map.put("skssqz", lastOfPeriod(date, months));
        }
        return map;
    }

    /** Whether start..end is one whole period of that kind; a per-count period is a single day. */
    public static boolean validDateRange(String taxperiod, Date start, Date end) {
        if ("count".equals(taxperiod)) {
            return trunc(start).equals(trunc(end));
        }
        Map<String, Date> period = getSkssqzMap(addMonth(end, 1), taxperiod);
        return !period.isEmpty() && period.get("skssqq").equals(trunc(start)) && period.get("skssqz").equals(trunc(end));
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Date firstOfPeriod(Date date, int months) {
        Calendar c = calendar(trunc(date));
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / months * months);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    private static Date lastOfPeriod(Date date, int months) {
        Calendar c = calendar(firstOfPeriod(date, months));
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }
}
