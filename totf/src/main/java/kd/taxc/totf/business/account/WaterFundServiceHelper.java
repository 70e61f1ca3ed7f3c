package kd.taxc.totf.business.account;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Queries the water fund ledger (totf_water_fund) and its detail (totf_wafund_accunt_detail).
 */
public class WaterFundServiceHelper {

    /**
     * 根据流水号、组织和所属期间查询水利基金明细
     * @param serialno
     * @param orgId
     * @param startdate yyyy-MM-dd
     * @param enddate yyyy-MM-dd
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public static DynamicObject queryWaterFundDetails(String serialno, String orgId, String startdate, String enddate) {
        QFilter filter = new QFilter("skssqq", "=", DateUtils.stringToDate(startdate))
                .and(new QFilter("skssqz", "=", DateUtils.stringToDate(enddate)))
                .and(new QFilter("org", "=", Long.valueOf(orgId)))
                .and(new QFilter("taxaccountserialno", "=", serialno));
        return BusinessDataServiceHelper.loadSingle("totf_wafund_accunt_detail", new QFilter[]{filter});
    }

    /**
     * 查询组织、所属期间、征收品目和征收机关的水利基金台账，未关联其他申报表
     * @param orgid
     * @param start
     * @param end
     * @param zspmId
     * @param taxofficeId
     * @param sbbid
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public static DynamicObject querySljjAccount(String orgid, Date start, Date end, String zspmId, Long taxofficeId, Long sbbid) {
        QFilter q1 = new QFilter("org", "=", Long.valueOf(orgid));
        QFilter q2 = new QFilter("startdate", "=", start);
        QFilter q3 = new QFilter("enddate", "=", end);
        QFilter q4 = new QFilter("zspm", "=", Long.valueOf(zspmId));
        QFilter q5 = new QFilter("taxoffice", "=", taxofficeId);
        QFilter q6 = new QFilter("sbbid", "=", 0L).or("sbbid", "=", sbbid);
        return BusinessDataServiceHelper.loadSingle("totf_water_fund", new QFilter[]{q1, q2, q3, q4, q5, q6});
    }
}
