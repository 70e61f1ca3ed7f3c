/*
 * Looks up declarations in totf_tysb_declare_main through static, stateless ORM queries. One
 * method returns the ids of declarations whose declaredate falls in a given calendar month. The
 * other two answer whether a declaration already holds an entry for a given tax item, either for
 * an exact period or for the period before it. Each method passes its conditions to
 * QueryServiceHelper as one filter array, so a row must meet all of them.
 */
package kd.taxc.totf.business.declare.tysb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class TysbServiceHelper {

    /**
     * 根据申报年月、组织、税务机关、模板类型查询申报表id
     */
    public static List<Long> querySbbIds(Long orgid, Long taxoffice, Date declaredate, String templateType){
        // The window runs from the first to the last day of declaredate's month, so any day inside
        // the month selects the whole month's declarations.
        Date firstDateOfMonth = DateUtils.getFirstDateOfMonth(declaredate);
        Date lastDateOfMonth = DateUtils.getLastDateOfMonth(declaredate);
        QFilter q1 = new QFilter("declaredate", ">=" ,firstDateOfMonth);
        QFilter q2 = new QFilter("declaredate", "<=" ,lastDateOfMonth);
        QFilter q3 = new QFilter("org", "=" ,orgid);
        QFilter q4 = new QFilter("taxauthority", "=" ,taxoffice);
        QFilter q5 = new QFilter("type", "=" ,templateType);
        DynamicObjectCollection objects = QueryServiceHelper.query("totf_tysb_declare_main", "id",
                new QFilter[]{q1,q2,q3,q4,q5});
        // Each matching row gives one id; no match gives an empty list.
        return objects.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 校验多个税费所属期重复申报校验
     */
    public static boolean zspmExists(Long orgId, Long taxoffice, Date skssqq, Date skssqz, String zspm){
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("org", "=", orgId));
        qFilters.add(new QFilter("taxauthority", "=", taxoffice));
        // Start, end and item are matched by equality, so a period that only overlaps the given
        // one is not reported. Unlike the other two queries, no template type condition is
        // applied, so a match under any template type counts.
        qFilters.add(new QFilter("entryentity.startdate", "=", skssqq));
        qFilters.add(new QFilter("entryentity.enddate", "=", skssqz));
        qFilters.add(new QFilter("entryentity.zspm", "=", zspm));
        return QueryServiceHelper.exists("totf_tysb_declare_main", qFilters.toArray(new QFilter[0]));
    }

    /**
     *查询前一期申报表是否存在
     */
    public static boolean queryPrePeriodExists(String templateType, long orgId,Long taxoffice,Date startdate, Date enddate,String zspm){
        // The returned list is read as previous-period start at index 0 and end at index 1. An
        // empty list means no previous period could be derived, and the method then answers false.
        List<Date> dateList = DateUtils.getPreDate(startdate, enddate);
        if (EmptyCheckUtils.isNotEmpty(dateList)) {
            Date skssqq = dateList.get(0);
            // 增加时间截至年月日凌晨,比较时间不包含秒
            Date skssqz = DateUtils.trunc(dateList.get(1));
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.add(new QFilter("org", QCP.equals, orgId));
            qFilters.add(new QFilter("type", QCP.equals,templateType ));
            qFilters.add(new QFilter("taxauthority", QCP.equals, taxoffice)); // 税务机关
            qFilters.add(new QFilter("entryentity.startdate", QCP.equals, skssqq));// 申报起始时间
            qFilters.add(new QFilter("entryentity.enddate", QCP.equals, skssqz)); // 申报结束时间
            qFilters.add(new QFilter("entryentity.zspm", QCP.equals,zspm ));
            return QueryServiceHelper.exists("totf_tysb_declare_main", qFilters.toArray(new QFilter[0]));
        }
        // Reached only when getPreDate gave no dates.
        return false;
    }
}
