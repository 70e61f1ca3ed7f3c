/*
 * Maps a date and a period name to the first and last day of the month, quarter, half year or year
 * that contains the date, using the matching DateUtils pair for each period.
 */
package kd.taxc.totf.common.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class WhsyjsfUtils {

    /**
     * 所属期间起止：包含该日期的月、季、半年或年的第一天（startdate）和最后一天（enddate）
     * @param date
     * @param period month、season、halfyear、year
     * @return java.util.Map<java.lang.String,java.util.Date>
     */
    public static Map<String, Date> getStartAndEndDate(Date date, String period) {
        // Sized for the two keys, startdate and enddate, that each known period fills together.
        Map<String, Date> map = new HashMap<>(2);
        switch (period) {
            case "month":
                map.put("startdate", DateUtils.getFirstDateOfMonth(date));
                map.put("enddate", DateUtils.getLastDateOfMonth(date));
                break;
            case "season":
                map.put("startdate", DateUtils.getFirstDateOfSeason(date));
                map.put("enddate", DateUtils.getLastDateOfSeason(date));
                break;
            case "halfyear":
                map.put("startdate", DateUtils.getFirstDateOfHalfYear(date));
                map.put("enddate", DateUtils.getLastDateOfHalfYear(date));
                break;
            case "year":
                map.put("startdate", DateUtils.getFirstDateOfYear(date));
                map.put("enddate", DateUtils.getLastDateOfYear(date));
                break;
            // An unknown period name puts nothing in the map, so the caller gets an empty map and
            // null for both keys.
            default:
                break;
        }
        return map;
    }
}
