/*
 * Builds and runs read-only queries over tax-source ledger entities for other taxes and fees.
 * queryGhjfAccount and queryLjclfAccount each pair a fixed field list with a private filter
 * builder, then pass the filters to QueryServiceHelper.query against totf_otherincome_account or
 * totf_jsxzsyxsf_account. Both builders share the same organisation, period and sbbid logic and
 * differ only in how the item condition is formed. getZszmName looks up a projectname by id.
 * existWaterAccount picks totf_water_fund or totf_embankment_account from the zspm id and tests
 * whether a row exists with exactly matching org, dates, tax office and sbbid.
 */
package kd.taxc.totf.business.account;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class OtherIncomeServiceHelper {

    /**
     * 根据组织、所属期间、征收品目、征收机关和申报表查询税收税源明细台账表
     * @param orgId
     * @param skssqq
     * @param skssqz
     * @param type
     * @param taxoffice
     * @param sbbId
     * @return kd.bos.dataentity.entity.DynamicObjectCollection
     */
    public static DynamicObjectCollection queryGhjfAccount(String orgId, Date skssqq, Date skssqz, String type, Long taxoffice,Long sbbId) {

        // The comma-separated field list sets the columns present in each returned DynamicObject,
        // so callers can read only these names from the result.
        String selectPrope = "id," +
                "startdate," +
                "enddate," +
                "taxableitem," +
                "deductitem," +
                "taxrate," +
                "quickdeduction," +
                "taxdeduction," +
                "deductionamount," +
                "zzsdeducttype," +
                "zzsdeductrate," +
                "bqyjse," +
                "jbrysfzjlx," +
                "operatorno," +
                "operator," +
                "jbrphone";
        //构建查询条件
        List<QFilter> filters = buildGhjfQFilterList(orgId, skssqq, skssqz, type, taxoffice,sbbId);
        //查询税收税源明细台帐
        return QueryServiceHelper.query("totf_otherincome_account", selectPrope, filters.toArray(new QFilter[0]));
    }

    /**
     * 构建税收税源明细台账表查询条件
     * @param orgId
     * @param skssqq
     * @param skssqz
     * @param type
     * @param taxofficeId
     * @param sbbId
     * @return java.util.List<kd.bos.orm.query.QFilter>
     */
    private static List<QFilter> buildGhjfQFilterList(String orgId, Date skssqq, Date skssqz, String type, Long taxofficeId,Long sbbId) {
        // Filters are collected in a list and converted to an array by the caller. A blank orgId
        // adds no organisation condition, so the query then matches rows of any organisation.
        List<QFilter> filters = new ArrayList<>();
        //组织
        if (EmptyCheckUtils.isNotEmpty(orgId)) {
            // Long.parseLong throws NumberFormatException for a non-numeric orgId, so callers must
            // pass a numeric string.
            QFilter orgFilter = new QFilter("org", "=", Long.parseLong(orgId));
            filters.add(orgFilter);
        }
        //开始时间、结束时间
            if (skssqq.compareTo(skssqz) == 0) {//开始日期和截止日期相同

                // When the start and end dates are equal, a row matches if it started on or before
                // that day and its payperiod is "count"; no end-date bound is applied.
                QFilter startFilter = new QFilter("startdate", "<=", skssqq);
                filters.add(startFilter);

                QFilter payperiodFilter = new QFilter("payperiod", "=", "count");
                filters.add(payperiodFilter);
            } else {
                // For a range, a row must start on or after skssqq and end no later than the date
                // DateUtils.getLastDateOfMonth2 returns for skssqz, not skssqz itself.
                QFilter startFilter = new QFilter("startdate", ">=", skssqq);
                filters.add(startFilter);

                QFilter endFilter = new QFilter("enddate", "<=", DateUtils.getLastDateOfMonth2(skssqz));
                filters.add(endFilter);
            }

        //征收品目
        QFilter zspmFilter = new QFilter("zspm", "=", Long.valueOf(type));
        // Long.valueOf(type) requires type to be a numeric id string, and otherwise throws
        // NumberFormatException.
        filters.add(zspmFilter);
        //征收机关
        QFilter taxofficeFilter = new QFilter("taxoffice", "=", taxofficeId);
        filters.add(taxofficeFilter);
        //申报表
        QFilter sbbIdFilter = new QFilter("sbbid", "=", 0).or("sbbid","=",sbbId);
        // The two sbbid conditions are joined with or, so rows whose sbbid is 0 match as well as
        // rows tied to the given sbbId.
        filters.add(sbbIdFilter);
        return filters;
    }

    /**
     * 查询台账表
     * @param orgId
     * @param taxofficeId
     * @param skssqq
     * @param skssqz
     * @param zszmList
     * @param sbbId
     * @return
     */
    public static DynamicObjectCollection queryLjclfAccount(String orgId, Long taxofficeId, Date skssqq, Date skssqz, List<Long> zszmList,Long sbbId) {

        // Unlike queryGhjfAccount, this list also returns zszm and remark and leaves out
        // zzsdeducttype and zzsdeductrate.
        String selectPrope =
                "id," +
                "zszm," +//征收项目
                "startdate," +//开始日期
                "enddate," +//截止日期
                "taxableitem," +//应税项目
                "deductitem," +//减免项目
                "taxrate," +//税率
                "quickdeduction," +//速算扣除数
                "taxdeduction," +//减免税金额
                "deductionamount," +//扣除额
                "bqyjse," +
                "remark," +//备注
                "jbrysfzjlx," +//经办人身份证件类型
                "operatorno," +//经办人识别码
                "operator," +
                "jbrphone";
        //构建查询条件
        List<QFilter> filters = buildLjclfQFilterList(orgId, taxofficeId, skssqq, skssqz, zszmList,sbbId);
        //查询税收税源明细台帐
        return QueryServiceHelper.query("totf_jsxzsyxsf_account", selectPrope, filters.toArray(new QFilter[0]));
    }

    /**
     * 构建台账表查询条件
     * @param orgId
     * @param taxofficeId
     * @param skssqq
     * @param skssqz
     * @param zszmList
     * @param sbbId
     * @return
     */
    private static List<QFilter> buildLjclfQFilterList(String orgId, Long taxofficeId, Date skssqq, Date skssqz,  List<Long> zszmList,Long sbbId) {
        // The organisation and period conditions match buildGhjfQFilterList. Only the item
        // condition differs: here it is a list of zszm ids rather than a single zspm.
        List<QFilter> filters = new ArrayList<>();
        //组织
        if (EmptyCheckUtils.isNotEmpty(orgId)) {
            QFilter orgFilter = new QFilter("org", "=", Long.parseLong(orgId));
            filters.add(orgFilter);
        }
        //开始时间、结束时间
            if (skssqq.compareTo(skssqz) == 0) {//开始日期和截止日期相同

                QFilter startFilter = new QFilter("startdate", "<=", skssqq);
                filters.add(startFilter);

                QFilter payperiodFilter = new QFilter("payperiod", "=", "count");
                filters.add(payperiodFilter);
            } else {
                QFilter startFilter = new QFilter("startdate", ">=", skssqq);
                filters.add(startFilter);

                QFilter endFilter = new QFilter("enddate", "<=", DateUtils.getLastDateOfMonth2(skssqz));
                filters.add(endFilter);
            }

        //征收项目
        if(!CollectionUtils.isEmpty(zszmList)) {
            // A non-empty zszmList becomes one in condition covering every id in the list.
            QFilter zszmFilter = new QFilter("zszm", "in", zszmList);
            filters.add(zszmFilter);
        }else {
            // An empty list does not lift the item restriction. Instead, only rows whose zszm is
            // 0L match.
            QFilter zszmFilter = new QFilter("zszm", "=",0L);
            filters.add(zszmFilter);
        }
        //申报表
        QFilter sbbIdFilter = new QFilter("sbbid", "=", 0L).or("sbbid","=",sbbId);
        filters.add(sbbIdFilter);
        //征收机关
        filters.add(new QFilter("taxoffice", "=", taxofficeId));
        return filters;
    }

    /**
     * 根据征收项目id查询征收项目名称
     * @param id
     * @return
     */
    public static String getZszmName(Long id) {
        // queryOne reads the projectname of the single tpo_tysbsf_bizdef_entry row with this id.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("tpo_tysbsf_bizdef_entry", "projectname", new QFilter[]{new QFilter("id", "=", id)});
        // When no row matches, the result is a single space rather than null, so callers can use
        // it as text without a null check.
        return dynamicObject == null ? " " : dynamicObject.getString("projectname");
    }

    /**
     *  判断当前生成的税源台帐数据是否存在（水利基金，堤围费）
     * @param orgid：组织ID
     * @param taxofficeId：征收机关ID
     * @param startdate：开始日期
     * @param enddate：结束日期
     * @param zspmId：征收品目ID
     * @param sbbid：申报表ID
     * @return
     */
    public static boolean existWaterAccount(String orgid, Long taxofficeId, Date startdate, Date enddate, String zspmId,Long sbbid) {
        // Long.valueOf parses orgid before the zspm id is checked, so a non-numeric orgid throws
        // even when zspmId matches neither constant.
        QFilter q1 = new QFilter("org", "=", Long.valueOf(orgid));
        QFilter q2 = new QFilter("startdate", "=", startdate);
        QFilter q3 = new QFilter("enddate", "=", enddate);
        QFilter q4 = new QFilter("taxoffice", "=", taxofficeId);
        // Unlike the ledger queries, the start and end dates must match exactly. A row covering a
        // wider period does not count as existing.
        QFilter q5 = new QFilter("sbbid", "=", 0L).or("sbbid","=",sbbid);
        
        //水利基金
        if (String.valueOf(ZspmConstant.ID_DFSLJSJJ_ZPSM).equals(zspmId)) {

            // zspmId is compared with String.valueOf of each ZspmConstant id, so it must hold the
            // id's plain decimal form to match.
            return QueryServiceHelper.exists("totf_water_fund", new QFilter[]{q1, q2, q3, q4, q5});
            //堤围费
        } else if (String.valueOf(ZspmConstant.ID_DWFHF_ZPSM).equals(zspmId)) {

            return QueryServiceHelper.exists("totf_embankment_account", new QFilter[]{q1, q2, q3, q4, q5});
        } else {
            // Any other zspmId returns false without running a query.
            return false;
        }


    }

}
