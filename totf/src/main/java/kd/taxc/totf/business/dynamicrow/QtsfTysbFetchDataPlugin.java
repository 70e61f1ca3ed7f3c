/*
 * Fills the detail rows of the other-taxes unified declaration. The zspm extend param is a JSON
 * array of rows, and each row gets defaults first. For ZspmEnum.DFSLJSJJ and DWFHF rows, when
 * zerodeclare is "false", values come from totf_water_fund or totf_embankment_account records, and
 * the source mapping is saved. The zero-declare system parameter then overrides fields per item,
 * and the Hunan template finally relabels zszm. Rows change in place in the parsed list, so the
 * order of these steps decides which value wins.
 */
package kd.taxc.totf.business.dynamicrow;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.ZspmEnum;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 其他税费统一申报取数插件
 */
public class QtsfTysbFetchDataPlugin extends AbstractDynamicListBasePlugin {

    /**
     * 湖南省其他税费统一申报特殊处理表
     */
    private static final Long HNTYSBB_TEMPLATEID = 1910114104094640128L;

    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> query(BussinessParamsVo bussinessParamsVo) {
        List<Map<String, Object>> maps = new ArrayList<>(16);
        Long sbbid = (Long) bussinessParamsVo.getExtendParams().get("sbbid");
        String zspm = (String) bussinessParamsVo.getExtendParams().get("zspm");
        String zerodeclare = (String) bussinessParamsVo.getExtendParams().get("zerodeclare");
        String taxauthority = (String) bussinessParamsVo.getExtendParams().get("taxoffice");
        Long templateId = (Long) bussinessParamsVo.getExtendParams().get("templateId");
        String orgId = bussinessParamsVo.getOrgId();
        if (StringUtils.isNotEmpty(zspm)) {
            // The parsed list replaces the empty one, so an empty or missing zspm returns an empty
            // list.
            maps = (List<Map<String, Object>>)JSONObject.parseObject(zspm, List.class);
            for (Map<String, Object> map : maps) {
                // Every row starts with deductioncode 0L and qmzgrs 0. The lookups below overwrite
                // deductioncode only when a record is found.
                map.put("totf_sjfzsf_dtb#deductioncode", 0L);
                map.put("totf_sjfzsf_dtb#qmzgrs", 0);
                String name = (String) map.get("totf_sjfzsf_dtb#zspm");
                // The lookup runs only when zerodeclare is exactly the string "false"; null or any
                // other value skips it.
                if (ZspmEnum.DFSLJSJJ.getName().equals(name) && "false".equals(zerodeclare)){//地方水利建设基金
                    String startdate = (String)map.get("totf_sjfzsf_dtb#startdate");
                    String enddate = (String)map.get("totf_sjfzsf_dtb#enddate");
                    if (null != orgId && null != startdate && null != enddate) {
                        QFilter q1 = new QFilter("org", QCP.equals, Long.valueOf(orgId));
                        QFilter q2 = new QFilter("startdate", QCP.equals, DateUtils.stringToDate(startdate));
                        QFilter q3 = new QFilter("enddate", QCP.equals, DateUtils.stringToDate(enddate));
                        QFilter q4 = new QFilter("taxoffice", QCP.equals, Long.valueOf(taxauthority));
                        // Accepts records not yet tied to a declaration (sbbid 0) or already tied
                        // to this one. Fetching again for the same declaration therefore finds its
                        // own records, while records tied to other declarations are left out.
                        QFilter q5 = new QFilter("sbbid", QCP.equals, 0L).or("sbbid", QCP.equals, sbbid);
                        DynamicObjectCollection object = QueryServiceHelper.query("totf_water_fund", "id,taxableitem,deductionamount,taxdeduction,billno",
                                new QFilter[]{q1, q2, q3, q4, q5});
                        if (object != null && object.size() > 0) {
                            // Several matching records are summed. For example, taxableitem values
                            // of 100 and 50 give ysx 150, and deductionamount is summed the same
                            // way. deductioncode is taken from the first record only.
                            map.put("totf_sjfzsf_dtb#ysx", object.stream().map(s -> s.getBigDecimal("taxableitem")).reduce(BigDecimal.ZERO, BigDecimal::add));
                            map.put("totf_sjfzsf_dtb#jmse", object.stream().map(s -> s.getBigDecimal("deductionamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
                            map.put("totf_sjfzsf_dtb#deductioncode", object.get(0).get("taxdeduction"));
                            SourceOperateHelper.saveMappingData("totf_water_fund", sbbid,object);
                        }else {
                            // Without a record, ysx becomes zero, while jmse stays unset and
                            // deductioncode keeps its 0L default.
                            map.put("totf_sjfzsf_dtb#ysx", BigDecimal.ZERO);
                        }
                    }
                }else if (ZspmEnum.DWFHF.getName().equals(name) && "false".equals(zerodeclare)){//地方水利建设基金--堤围防护费
                    String startdate = (String)map.get("totf_sjfzsf_dtb#startdate");
                    String enddate = (String)map.get("totf_sjfzsf_dtb#enddate");
                    if (null != orgId && null != startdate && null != enddate){
                        QFilter q1 = new QFilter("org", QCP.equals, Long.valueOf(orgId));
                        QFilter q2 = new QFilter("startdate", QCP.equals, DateUtils.stringToDate(startdate));
                        QFilter q3 = new QFilter("enddate", QCP.equals, DateUtils.stringToDate(enddate));
                        QFilter q4 = new QFilter("taxoffice", QCP.equals, Long.valueOf(taxauthority));
                        QFilter q5 = new QFilter("sbbid", QCP.equals, 0L).or("sbbid", QCP.equals, sbbid);
                        // queryOne yields one record, and its values are copied as they are, with
                        // no summing.
                        DynamicObject object = QueryServiceHelper.queryOne("totf_embankment_account",
                                "id,taxableitem,deductitem,taxrate,quickdeduction,taxdeduction,deductionamount,zzsdeducttype,zzsdeductrate,bqyjse",
                                new QFilter[]{q1, q2, q3, q4, q5});
                        if (object != null){
                            map.put("totf_sjfzsf_dtb#ysx", object.getBigDecimal("taxableitem"));//应税项
                            map.put("totf_sjfzsf_dtb#jcx", object.getBigDecimal("deductitem"));//扣除项
                            map.put("totf_sjfzsf_dtb#yssdl", object.getBigDecimal("taxrate"));//应税税率
                            map.put("totf_sjfzsf_dtb#sskcs", object.getBigDecimal("quickdeduction"));//速算扣除数
                            map.put("totf_sjfzsf_dtb#jmse", object.getBigDecimal("deductionamount"));//减免税额
                            map.put("totf_sjfzsf_dtb#deductioncode", object.get("taxdeduction"));//优惠事项名称
                            map.put("totf_sjfzsf_dtb#xgmjmxz", object.get("zzsdeducttype"));//小规模减免性质
                            map.put("totf_sjfzsf_dtb#xgmjzbl", object.get("zzsdeductrate"));//小规模减征比例
                            map.put("totf_sjfzsf_dtb#yjse", object.get("bqyjse"));//本期应缴税额
                            // The single record is wrapped in a list to fit the collection form of
                            // the mapping call.
                            SourceOperateHelper.saveMappingData("totf_embankment_account", sbbid,Collections.singletonList(object));
                        }else {
                            map.put("totf_sjfzsf_dtb#ysx", BigDecimal.ZERO);
                        }
                    }
                }
                // 开启零申报参数的征收品目，零值字段置0，空值字段置空
                for (ZspmEnum zspmEnum : ZspmEnum.values()) {
                    // This check runs for every enum value on every row, keyed by the enum's
                    // parameter key and the org. Values change only when the parameter is on, the
                    // enum name equals this row's item and the enum's template type is qtsf_tysbb.
                    // Because it runs after the lookups, it overwrites any fetched amounts.
                    boolean zeroDeclare = SystemParamUtil.getZeroDeclareParameter("totf", zspmEnum.getParamKey(), Long.parseLong(orgId));
                    if (zeroDeclare && zspmEnum.getName().equals(map.get("totf_sjfzsf_dtb#zspm")) && "qtsf_tysbb".equals(zspmEnum.getTemplateType())) {
                        String[] zeroFields = zspmEnum.getZeroFields();
                        for (String field : zeroFields) {
                            String key = String.format("totf_sjfzsf_dtb#%s", field);
                            // Zero fields get the string "0.00", not a BigDecimal.
                            map.put(key, "0.00");
                        }
                        String[] emptyFields = zspmEnum.getEmptyFields();
                        for (String emptyField : emptyFields) {
                            String key = String.format("totf_sjfzsf_dtb#%s", emptyField);
                            map.put(key, "");
                        }
                    }
                }

                //湖南特殊处理 征收名称
                if (HNTYSBB_TEMPLATEID.equals(templateId) && ZspmEnum.DFSLJSJJ.getName().equals(name)) {
                    // Applies only to the DFSLJSJJ row in the template identified by
                    // HNTYSBB_TEMPLATEID, and replaces that row's zszm with a localized label.
                    map.put("totf_sjfzsf_dtb#zszm", getZszmSljsjj());
                }
            }
        }
        return maps;
    }

    /**
     * Loads the label by resource key QtsfTysbFetchDataPlugin_0 in taxc-totf, with the Chinese
     * text as the default.
     */
    private static String getZszmSljsjj() {
        return ResManager.loadKDString("水利建设基金", "QtsfTysbFetchDataPlugin_0", "taxc-totf");
    }
}
