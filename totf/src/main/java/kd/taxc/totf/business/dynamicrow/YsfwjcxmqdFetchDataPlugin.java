/*
 * Builds the rows of the taxable-service deduction item list from totf_taxable_deduct_item
 * records, giving one map per record keyed by totf_whsyjsf_ysfwjcxmqd# fields. Records are
 * filtered on org, exact period, tax office and declaration binding. The same filters load one
 * totf_whsyjsf_account record, and both are passed to SourceOperateHelper.saveMappingData under
 * the declaration id, the account record only when one is found. The org id comes from the "orgid"
 * extend param, not from getOrgId.
 */
package kd.taxc.totf.business.dynamicrow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

public class YsfwjcxmqdFetchDataPlugin extends AbstractDynamicListBasePlugin {

    private static final String TOTF_TAXABLE_DEDUCT_ITEM = "totf_taxable_deduct_item";
    private static final String TOTF_WHSYJSF_ACCOUNT = "totf_whsyjsf_account";

    @Override
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        Map<String, Object> extendParams = bussinessParamsVo.getExtendParams();
        // sbbid is required and is parsed from its string form, so either a Long or a String value
        // works.
        Long sbbid = Long.parseLong(bussinessParamsVo.getExtendParams().get("sbbid").toString());
        // Missing keys fall back to the getOrDefault defaults. Present values must be Strings
        // because they are cast before parsing, and dates use the yyyy-MM-dd pattern.
        QFilter q1 = new QFilter("org", QCP.equals, Long.valueOf((String) extendParams.getOrDefault("orgid","-1")));
        QFilter q2 = new QFilter("startdate", QCP.equals, DateUtils.stringToDate((String)extendParams.getOrDefault("startdate", "1900-01-01") ,"yyyy-MM-dd"));
        QFilter q3 = new QFilter("enddate", QCP.equals, DateUtils.stringToDate((String)extendParams.getOrDefault("enddate","1900-01-01"), "yyyy-MM-dd"));
        QFilter q4 = new QFilter("taxoffice", QCP.equals, Long.valueOf((String) extendParams.getOrDefault("taxoffice","-1")));
        // Besides 0 and this declaration, a null sbbid also counts as unbound.
        QFilter q5 = new QFilter("sbbid", QCP.equals, 0L).or("sbbid", QCP.equals, sbbid).or("sbbid", QCP.is_null, null);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(TOTF_TAXABLE_DEDUCT_ITEM, "id,kpfnsrsbh,kpfdwmc,itemname,vouchertype,vouchernumber,amount",new QFilter[]{q1, q2, q3, q4, q5});
        // The same filter array is reused on the account entity, so that entity must carry the
        // same field names.
        DynamicObject whsyjsfObject = BusinessDataServiceHelper.loadSingle(TOTF_WHSYJSF_ACCOUNT, new QFilter[]{q1, q2, q3, q4, q5});
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("totf_whsyjsf_ysfwjcxmqd#kpfnsrsbh", dynamicObject.getString("kpfnsrsbh"));
            map.put("totf_whsyjsf_ysfwjcxmqd#kpfdwmc", dynamicObject.getString("kpfdwmc"));
            map.put("totf_whsyjsf_ysfwjcxmqd#itemname", dynamicObject.getString("itemname"));
            map.put("totf_whsyjsf_ysfwjcxmqd#vouchertype", dynamicObject.getString("vouchertype"));
            map.put("totf_whsyjsf_ysfwjcxmqd#vouchernumber", dynamicObject.getString("vouchernumber"));
            // amount is copied as its raw value, while the other fields are read as strings.
            map.put("totf_whsyjsf_ysfwjcxmqd#amount", dynamicObject.get("amount"));
            list.add(map);
        }
        // This call happens even when no deduct item matched.
        SourceOperateHelper.saveMappingData(TOTF_TAXABLE_DEDUCT_ITEM, sbbid, dynamicObjects);
        //记录溯源关系
        if(Objects.nonNull(whsyjsfObject)) {
            SourceOperateHelper.saveMappingData(TOTF_WHSYJSF_ACCOUNT, sbbid, Collections.singletonList(whsyjsfObject));
        }
        return list;
    }
}
