/*
 * Supplies the rows of the disabled-persons employment security fund table. It reads the org, tax
 * office, declaration id and period from the request, then queries totf_employment_fund for an
 * exact match on org, tax office, start and end date. Each matched record is copied into a map
 * keyed by cjrjybzjdth# form fields, and the matches are passed to
 * SourceOperateHelper.saveMappingData under the declaration id. With no match, one all-zero row is
 * returned instead. If orgId or taxauthority is empty, the result is an empty list.
 */
package kd.taxc.totf.business.dynamicrow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 残疾人就业保障金调取
 */
public class CjrjybzjFetchDataPlugin extends AbstractDynamicListBasePlugin {

    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        List<Map<String, Object>> maps = new ArrayList<>(16);
        String orgId = bussinessParamsVo.getOrgId();
        Long sbbid = (Long) bussinessParamsVo.getExtendParams().get("sbbid");
        String taxauthority = (String) bussinessParamsVo.getExtendParams().get("taxauthority");
        // Both dates are read and parsed before the emptiness check, so the skssqq and skssqz keys
        // must be present in the extend params.
        Date skssqq = DateUtils.stringToDate(bussinessParamsVo.getExtendParams().get("skssqq").toString());
        Date skssqz = DateUtils.stringToDate(bussinessParamsVo.getExtendParams().get("skssqz").toString());
        if (StringUtils.isNotEmpty(orgId) && StringUtils.isNotEmpty(taxauthority)) {
            QFilter q1 = new QFilter("org", QCP.equals, Long.valueOf(orgId));
            QFilter q2 = new QFilter("taxoffice", QCP.equals, Long.valueOf(taxauthority));
            // The period must equal the stored start and end exactly; an overlapping period does
            // not match.
            QFilter q3 = new QFilter("startdate", QCP.equals, skssqq);
            QFilter q4 = new QFilter("enddate", QCP.equals, skssqz);
            DynamicObjectCollection account = QueryServiceHelper.query("totf_employment_fund",
                    "id,salary,staffnumber,ratio,disablednumber,averagesalary,bqynse,deductionamount,bqyjse,bqybtse",
                    new QFilter[]{q1, q2, q3, q4});
            if (account.size() > 0){
                for (DynamicObject object : account) {
                    HashMap<String, Object> resultMap = new HashMap<>(16);
                    resultMap.put("cjrjybzjdth#snzzzggzze", object.getBigDecimal("salary"));
                    // Head counts are copied as int and amounts as BigDecimal, and the zero row
                    // below keeps the same types.
                    resultMap.put("cjrjybzjdth#snzzzgrs", object.getInt("staffnumber"));
                    resultMap.put("cjrjybzjdth#yapcjrjybl", object.getBigDecimal("ratio"));
                    resultMap.put("cjrjybzjdth#snsjapcjrjyrs", object.getInt("disablednumber"));
                    resultMap.put("cjrjybzjdth#cjrbqjmse", object.getBigDecimal("deductionamount"));
                    resultMap.put("cjrjybzjdth#cjrbqyjse", object.getBigDecimal("bqyjse"));
                    maps.add(resultMap);
                }
                // Called once for the whole collection after all rows are built, and only when at
                // least one record matched.
                SourceOperateHelper.saveMappingData("totf_employment_fund", sbbid,account);
            }else {
                // An empty result still yields a single row, so the table shows zeros rather than
                // no line at all.
                HashMap<String, Object> resultMap = new HashMap<>(16);
                resultMap.put("cjrjybzjdth#snzzzggzze", BigDecimal.ZERO);
                resultMap.put("cjrjybzjdth#snzzzgrs", 0);
                resultMap.put("cjrjybzjdth#yapcjrjybl", BigDecimal.ZERO);
                resultMap.put("cjrjybzjdth#snsjapcjrjyrs", 0);
                resultMap.put("cjrjybzjdth#cjrbqjmse", BigDecimal.ZERO);
                resultMap.put("cjrjybzjdth#cjrbqyjse", BigDecimal.ZERO);
                maps.add(resultMap);
            }
        }
        return maps;
    }
}
