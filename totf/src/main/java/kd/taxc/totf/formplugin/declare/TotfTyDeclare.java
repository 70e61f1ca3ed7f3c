/*
 * Builds the data for a tax declaration form that covers several collection items: it decides
 * which items a declaration may offer and turns each chosen item into one or more form rows.
 * getTaxTypeCard filters the organisation's tax-main "qtsfentity" entries down to offerable item
 * ids. setZspmMessage then takes a '#'-separated list of chosen ids and sends each one through
 * QtsrMessage or FssQtsrMessage, depending on the template type. Those methods compute each item's
 * period with setDateMessage, fetch account records unless zero declaration is on, and add one row
 * per record or a blank row via setDataBlank. All rows collect in a shared list that is serialised
 * to JSON as the "zspm" business value, while setCommonMessage fills the operator fields on the
 * request model.
 */
package kd.taxc.totf.formplugin.declare;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.ZspmEnum;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxclicense.TaxcLicenseCheckDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.totf.business.account.OtherIncomeServiceHelper;
import kd.taxc.totf.business.account.WaterFundServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class TotfTyDeclare {

    /**
     * Comma-separated business-value keys that setCommonMessage fills for the standard template.
     */
    private static final String QTSRLIST = "jbrysfzjlx,jbrphone,operatorno,operator";
    /**
     * Same keys as QTSRLIST plus "remark", used for the "qtsf_fsstysbb" template and for an empty
     * selection.
     */
    private static final String FSSQTSRLIST = "jbrysfzjlx,jbrphone,operatorno,operator,remark";

    /**
     * 征收品目对应的征收项目名称
     */
    public static final Map<Long, MultiLangEnumBridge> CcTypeMap = new HashMap<Long, MultiLangEnumBridge>() {
        {
            // Looked up by collection-rate id when each row's "zsxm" is built. Two ids share the
            // same label, and so do the last two.
            put(ZspmConstant.ID_CZLJCLF_ZPSM, new MultiLangEnumBridge("建设行政事业性收费收入", "TotfTyDeclare_2", "taxc-totf"));
            put(ZspmConstant.ID_DFSLJSJJ_ZPSM, new MultiLangEnumBridge("水利建设专项收入", "TotfTyDeclare_1", "taxc-totf"));
            put(ZspmConstant.ID_DWFHF_ZPSM, new MultiLangEnumBridge("水利建设专项收入", "TotfTyDeclare_1", "taxc-totf"));
            put(ZspmConstant.ID_GHJH_ZPSM, new MultiLangEnumBridge("其他收入", "TotfTyDeclare_3", "taxc-totf"));
            put(ZspmConstant.ID_GHCBJ_ZPSM, new MultiLangEnumBridge("其他收入", "TotfTyDeclare_3", "taxc-totf"));
        }
    };

    /**
     * Returns the collection-rate ids that can be declared for the org and tax office. Entries
     * outside taxId or not effective on the reference date are dropped. "count" entries and the
     * construction-fee item are always kept, and other periods are kept only when no declaration
     * of the same item and period already exists. sbbid, when given, excludes the declaration
     * being edited from that check.
     */
    public static List<Long> getTaxTypeCard(String sbbid, Long orgid, Long taxofficeid, Date declaredate, List<Long> taxId) {
        List<Long> objects = Lists.newArrayList();
        // The reference date is one month before the declaration date, so a declaration filed in
        // April checks entries effective in March.
        Date date = DateUtils.addMonth(declaredate, -1);

        TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainQtsfByOrgId(Collections.singletonList(orgid));
        // Only the first tax-main record returned is used. If the query fails or returns nothing,
        // no ids are added before the license step.
        if (result.isSuccess() && EmptyCheckUtils.isNotEmpty(result.getData())) {
            DynamicObject taxMain = result.getData().get(0);
            DynamicObjectCollection qtsfentity = taxMain.getDynamicObjectCollection("qtsfentity");
            // An entry counts as effective when effectivestart is on or before the reference date
            // and effectiveend is null or on or after it.
            List<DynamicObject> collect = qtsfentity.stream().filter(s -> taxId.contains(s.getLong("collectrate.id"))).filter(s ->
                    date.compareTo(s.getDate("effectivestart")) >= 0).filter(s ->
                    s.getDate("effectiveend") == null || date.compareTo(s.getDate("effectiveend")) <= 0).collect(Collectors.toList());
            for (DynamicObject object : collect) {
                String taxperiod = object.getString("taxperiod");
                // Per-occurrence ("count") items skip the duplicate check because they have no
                // fixed period to compare.
                if ("count".equals(taxperiod)) {
                    objects.add(object.getLong("collectrate.id"));
                    continue;
                } else if (ZspmConstant.ID_CZLJCLF_ZPSM.equals(object.getLong("collectrate.id"))) {
                    objects.add(object.getLong("collectrate.id"));
                    continue;
                } else {
                    // For periodic items the helper gives the "skssqq"/"skssqz" bounds. When it
                    // returns an empty map, the item is silently left out.
                    Map<String, Date> skssqzMap = DateUtils.getSkssqzMap(declaredate, taxperiod);
                    if (EmptyCheckUtils.isNotEmpty(skssqzMap)) {
                        List<QFilter> qFilters = new ArrayList<>();
                        qFilters.add(new QFilter("org", "=", orgid));
                        qFilters.add(new QFilter("taxauthority", "=", taxofficeid));
                        qFilters.add(new QFilter("entryentity.startdate", "=", skssqzMap.get("skssqq")));
                        qFilters.add(new QFilter("entryentity.enddate", "=", skssqzMap.get("skssqz")));
                        qFilters.add(new QFilter("entryentity.zspm", "=", object.getString("collectrate.name")));

                        // sbbid is parsed with Long.parseLong, so a non-numeric value throws
                        // NumberFormatException.
                        if (EmptyCheckUtils.isNotEmpty(sbbid)) {
                            qFilters.add(new QFilter("id", "!=", Long.parseLong(sbbid)));
                        }
                        // The item is offered only when no "totf_tysb_declare_main" record matches
                        // org, tax authority, both entry dates and the item name.
                        boolean exists = QueryServiceHelper.exists("totf_tysb_declare_main", qFilters.toArray(new QFilter[0]));
                        if (!exists) {
                            objects.add(object.getLong("collectrate.id"));
                        }
                    }
                }
            }
        }
        //根据许可校验结果和零申报参数过滤征收品目
        TaxResult<Boolean> licenseResult = TaxcLicenseCheckDataServiceHelper.check(orgid, "totf");
        boolean hasLicense = Boolean.FALSE.equals(licenseResult.getData());
        if (!hasLicense) {
            // When this branch runs, an id is removed if it has no ZspmEnum or no param key. It is
            // also removed if its app parameter is exactly Boolean.FALSE. An ids whose parameter
            // is null or non-Boolean stays.
            objects.removeIf(zspmId -> {
                ZspmEnum zspmEnum = ZspmEnum.valueOfZspmId(zspmId);
                if (zspmEnum != null && EmptyCheckUtils.isNotEmpty(zspmEnum.getParamKey())) {
                    Object zeroDeclare = SystemParamUtil.getAppParameter("totf", zspmEnum.getParamKey(), orgid);
                    return Boolean.FALSE.equals(zeroDeclare);
                }
                return true;
            });
        }
        return objects;
    }

    /**
     * Resets earlier source mappings for this declaration, then builds the rows for the
     * '#'-separated zspmIds and stores them as JSON under "zspm". The JSON string is also
     * returned. With an empty zspmIds, maps stays empty, so "zspm" becomes "[]" and only the
     * operator defaults are written.
     */
    public static String setZspmMessage(DeclareRequestModel requestModel, String zspmIds, String orgid, Long taxofficeId, Date declaredate, IPageCache pageCache) {
        // Deleting first keeps mappings from a previous build from lingering. The later
        // saveMappingData calls then record only the current account rows.
        SourceOperateHelper.deleteSourceTpEntity(requestModel.getTemplateType(), requestModel.getId());
        List<Map<String, Object>> maps = new ArrayList<>(16);
        if (StringUtils.isNotEmpty(zspmIds)) {
            Date date = DateUtils.addMonth(declaredate, -1);

            TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainQtsfByOrgId(Collections.singletonList(Long.parseLong(orgid)));
            if (result.isSuccess() && EmptyCheckUtils.isNotEmpty(result.getData())) {
                DynamicObject taxMain = result.getData().get(0);
                DynamicObjectCollection qtsfentity = taxMain.getDynamicObjectCollection("qtsfentity");

                // The "qtsf_fsstysbb" template gets per-project rows. Every other template gets
                // one row per item.
                if ("qtsf_fsstysbb".equals(requestModel.getTemplateType())) {
                    FssQtsrMessage(qtsfentity, requestModel, zspmIds, orgid, date, pageCache, maps,taxofficeId);
                } else {
                    QtsrMessage(qtsfentity, requestModel, zspmIds, orgid, date, pageCache, maps,taxofficeId);
                }
            }
        } else {
            // Empty selection still seeds jbrysfzjlx to "1" and the other FSSQTSRLIST keys to ""
            // when they are empty.
            setCommonMessage(requestModel, FSSQTSRLIST, false, null);
        }
        String jsonString = JSONObject.toJSONString(maps);
        requestModel.addBusinessValue("zspm", jsonString);
        // billno is copied into the business values so the form payload carries it with the rows.
        requestModel.addBusinessValue("billno", requestModel.getBillNo());
        return jsonString;
    }


    /**
     * Standard-template row builder. Operator fields are seeded with blank defaults first, so
     * later account data can fill the keys that stay empty. For each id it computes the period,
     * then builds account rows for the two union-related items, or a blank row otherwise.
     */
    private static void QtsrMessage(DynamicObjectCollection qtsfentity, DeclareRequestModel requestModel, String fssIds, String orgid, Date date, IPageCache pageCache, List<Map<String, Object>> maps, Long taxofficeId) {
        setCommonMessage(requestModel, QTSRLIST, false, null);
        // Ids arrive '#'-separated, for example "101#202" gives two iterations.
        String[] split = fssIds.split("#");
        // Stored as a string business value. The two item-specific flags below decide whether
        // account queries run at all.
        requestModel.addBusinessValue("zerodeclare", String.valueOf(SystemParamUtil.getZeroDeclareParameter("totf", "zerodeclare", Long.parseLong(orgid))));
        boolean zerodeclareGhjf = SystemParamUtil.getZeroDeclareParameter("totf", "zerodeclare_ghjf", Long.parseLong(orgid));
        boolean zerodeclareGhcbj = SystemParamUtil.getZeroDeclareParameter("totf", "zerodeclare_ghcbj", Long.parseLong(orgid));
        // Unlike FssQtsrMessage, an id with no effective entry is not skipped here.
        for (String zspmId : split) {
            List<DynamicObject> collect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id")))
                    .filter(s -> date.compareTo(s.getDate("effectivestart")) >= 0)
                    .filter(s -> s.getDate("effectiveend") == null || date.compareTo(s.getDate("effectiveend")) <= 0)
                    .collect(Collectors.toList());
            //设置申报期起止
            String dateRange = setDateMessage(collect, requestModel, date);
            // dateRange has the form "start#end", split at the first '#'.
            Date start = DateUtils.stringToDate(dateRange.substring(0, dateRange.indexOf("#")));
            Date end = DateUtils.stringToDate(dateRange.substring(dateRange.indexOf("#") + 1));
            int size = 0;
            // Only these two item ids read account data. Every other id goes straight to a blank
            // row.
            if (String.valueOf(ZspmConstant.ID_GHJH_ZPSM).equals(zspmId) || String.valueOf(ZspmConstant.ID_GHCBJ_ZPSM).equals(zspmId)) {
                DynamicObjectCollection accountList = new DynamicObjectCollection();
                // Each item is checked against its own zero-declare flag. When the flag is on,
                // accountList stays empty and the item ends up as a blank row.
                if (!zerodeclareGhjf && String.valueOf(ZspmConstant.ID_GHJH_ZPSM).equals(zspmId)
                        || !zerodeclareGhcbj && String.valueOf(ZspmConstant.ID_GHCBJ_ZPSM).equals(zspmId)) {
                    accountList = OtherIncomeServiceHelper.queryGhjfAccount(orgid, start, end, zspmId, taxofficeId,requestModel.getId());
                }
                // One row per account record. The page-cache period keys are prefixed with the
                // item id, for example "<id>start".
                for (DynamicObject result : accountList) {
                    pageCache.put(zspmId + "start", DateUtils.format(start));
                    pageCache.put(zspmId + "end", DateUtils.format(end));
                    // setQtsrMessage always adds exactly one row and returns 1, so size stays 0
                    // only when there were no account records.
                    size = setQtsrMessage(collect, result, requestModel, start, end, maps);
                }
                // Called even when accountList is empty, so the mapping for this declaration
                // reflects the current query.
                SourceOperateHelper.saveMappingData("totf_otherincome_account", requestModel.getId(), accountList);
                //如果没有其他收入数据或者零申报
                if (size == 0) {
                    setDataBlank(orgid, taxofficeId, collect, maps, start, end, null);
                }
            } else {
                //设置空白申报
                setDataBlank(orgid, taxofficeId, collect, maps, start, end, null);
            }
        }
    }


    /**
     * Row builder for the "qtsf_fsstysbb" template. Rows are broken down by collection project
     * ("collectitem"). Only the construction-fee item reads account data, and other ids get blank
     * rows, one per project name.
     */
    private static void FssQtsrMessage(DynamicObjectCollection qtsfentity, DeclareRequestModel requestModel, String fssIds, String orgid, Date date, IPageCache pageCache, List<Map<String, Object>> maps, Long taxofficeId) {
        setCommonMessage(requestModel, FSSQTSRLIST, false, null);
        String[] split = fssIds.split("#");
        // When true, no construction-fee accounts are queried and only blank rows are produced.
        boolean zerodeclare_czljcl = SystemParamUtil.getZeroDeclareParameter("totf", "zerodeclare_czljcl", Long.parseLong(orgid));
        for (String zspmId : split) {
            List<DynamicObject> collect = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id"))).
                    filter(s -> date.compareTo(s.getDate("effectivestart")) >= 0)
                    .filter(s -> s.getDate("effectiveend") == null || date.compareTo(s.getDate("effectiveend")) <= 0)
                    .collect(Collectors.toList());
            // Ids with no effective entry add no row and do not change the request model's period.
            if (CollectionUtils.isEmpty(collect)) {
                continue;
            }
            // Project ids drive the account query. Entries without a collectitem are left out.
            List<Long> zszmList = collect.stream().filter(s -> s.getDynamicObject("collectitem") != null).
                    map(s -> s.getDynamicObject("collectitem").getLong("id")).collect(Collectors.toList());
            //设置申报期起止
            String dateRange = setDateMessage(collect, requestModel, date);
            Date start = DateUtils.stringToDate(dateRange.substring(0, dateRange.indexOf("#")));
            Date end = DateUtils.stringToDate(dateRange.substring(dateRange.indexOf("#") + 1));
            // Project names become the "zszm" of blank rows. When the list is empty, setDataBlank
            // falls back to a single row.
            List<String> zszmNameList = collect.stream().filter(s -> StringUtils.isNotEmpty(s.getString("collectitem.projectname"))).
                    map(s -> s.getString("collectitem.projectname")).collect(Collectors.toList());
            if (String.valueOf(ZspmConstant.ID_CZLJCLF_ZPSM).equals(zspmId)) {
                if (CollectionUtils.isNotEmpty(zszmList)) {
                    // The cached project list is replaced on every build. It is set to null when
                    // the item has no projects, so a stale list is not reused.
                    pageCache.put("zszmList", SerializationUtils.toJsonString(zszmList));
                } else {
                    pageCache.put("zszmList", null);
                }
                DynamicObjectCollection accountList = new DynamicObjectCollection();
                if (!zerodeclare_czljcl) {
                    accountList = OtherIncomeServiceHelper.queryLjclfAccount(orgid, taxofficeId, start, end, zszmList, requestModel.getId());
                }
                for (DynamicObject result : accountList) {
                    // These cache keys are fixed rather than prefixed with the item id as in
                    // QtsrMessage.
                    pageCache.put("0091start", DateUtils.format(start));
                    pageCache.put("0091end", DateUtils.format(end));
                    setFssQtsrMessage(requestModel, collect, result, maps);
                }
                // The mapping is saved whether or not records were found, matching the
                // standard-template path.
                SourceOperateHelper.saveMappingData("totf_jsxzsyxsf_account", requestModel.getId(), accountList);
                //如果没有台账数据或者零申报
                if (CollectionUtils.isEmpty(accountList)) {
                    //设置空白申报
                    setDataBlank(orgid, taxofficeId, collect, maps, start, end, zszmNameList);
                }
            }else {
                // Items other than the construction fee never read account data on this template.
                setDataBlank(orgid, taxofficeId, collect, maps, start, end, zszmNameList);
            }
        }
    }

    /**
     * 申报表的申报期起、申报期止赋值
     *
     * @param collect      台账中符合条件的税费明细
     * @param requestModel
     * @param date
     * @return
     */
    private static String setDateMessage(List<DynamicObject> collect, DeclareRequestModel requestModel, Date date) {
        // Both bounds default to now. They stay that way when collect is empty or the taxperiod
        // has no matching case, and the returned range is then today#today.
        Date start = new Date();
        Date end = new Date();
        if (CollectionUtils.isNotEmpty(collect)) {
            DynamicObject object = collect.get(0);
            String taxperiod = object.getString("taxperiod");
            // Only the first effective entry's taxperiod is used. For example, a "month" item with
            // a reference date of 15 March yields 1 March to 31 March.
            switch (taxperiod) {
                case "month":
                    start = DateUtils.getFirstDateOfMonth(date);
                    end = DateUtils.getLastDateOfMonth(date);
                    break;
                case "season":
                    start = DateUtils.getFirstDateOfSeason(date);
                    end = DateUtils.getLastDateOfSeason(date);
                    break;
                case "halfyear":
                    start = DateUtils.getFirstDateOfHalfYear(date);
                    end = DateUtils.getLastDateOfHalfYear(date);
                    break;
                case "year":
                    start = DateUtils.getFirstDateOfYear(date);
                    end = DateUtils.getLastDateOfYear(date);
                    break;
                // Per-occurrence items use a single day: the reference date plus one month, which
                // is the declaration date when called from setZspmMessage.
                case "count":
                    start = DateUtils.addMonth(date, 1);
                    end = DateUtils.addMonth(date, 1);
                    break;
                default:
                    break;
            }
            // Across several items the model keeps the earliest start, and the end that belongs to
            // it. A month item starting 1 March followed by a season item starting 1 January
            // leaves the season's bounds on the model.
            if (requestModel.getSkssqq() == null || start.compareTo(DateUtils.stringToDate(requestModel.getSkssqq())) < 0) {
                requestModel.setSkssqq(DateUtils.format(start));
                requestModel.setSkssqz(DateUtils.format(end));
            }
        }
        // The callers split this string at the first '#' to get the start and end dates back.
        return DateUtils.format(start) + "#" + DateUtils.format(end);
    }

    /**
     * 按税费明细，设置其他收入申报表的申报数据
     *
     * @param collect      台账中的税费明细
     * @param result       初始化数据
     * @param requestModel
     * @param start
     * @param end
     * @param maps
     * @return
     */
    private static int setQtsrMessage(List<DynamicObject> collect, DynamicObject result, DeclareRequestModel requestModel, Date start, Date end, List<Map<String, Object>> maps) {
        // The count before adding is used to return how many rows this call appended. The method
        // adds one row per call, so it returns 1.
        int size = maps.size();
        HashMap<String, Object> resultMap = new HashMap<>(16);
        DynamicObject object = collect.get(0);
        String name = object.getString("collectrate.name");
        resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "zspm"), name);
        resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "zsxm"), CcTypeMap.get(object.getLong("collectrate.id")).loadKDString());
        // The rate is rounded half-up to six places, for example 0.0123456789 becomes 0.012346.
        resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "flhdwse"), object.getBigDecimal("amountrate").setScale(6, BigDecimal.ROUND_HALF_UP));
        // The computed period is a default that the account record's own dates replace below when
        // a record is present.
        resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "startdate"), DateUtils.format(start));
        resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "enddate"), DateUtils.format(end));

        resultMap.put("totf_sjfzsf_dtb#symc", "");
        resultMap.put("totf_sjfzsf_dtb#sybh", "");
        resultMap.put("totf_sjfzsf_dtb#xgmjmxz", "");
        // Only rows backed by an account record carry "zspmId" and the amount fields. A null
        // result leaves a row with just the item, rate, period and blank text fields.
        if (null != result) {
            resultMap.put("zspmId", object.getString("collectrate.id"));
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "startdate"), DateUtils.format(result.getDate("startdate")));
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "enddate"), DateUtils.format(result.getDate("enddate")));
            resultMap.put("totf_sjfzsf_dtb#ysx", result.getBigDecimal("taxableitem"));
            resultMap.put("totf_sjfzsf_dtb#jcx", result.getBigDecimal("deductitem"));
            resultMap.put("totf_sjfzsf_dtb#yssdl", result.getBigDecimal("taxrate"));
            resultMap.put("totf_sjfzsf_dtb#sskcs", result.getBigDecimal("quickdeduction"));
            resultMap.put("totf_sjfzsf_dtb#jmse", result.getBigDecimal("deductionamount"));
            resultMap.put("totf_sjfzsf_dtb#deductioncode", result.getLong("taxdeduction"));
            resultMap.put("totf_sjfzsf_dtb#xgmjmxz", result.getLong("zzsdeducttype"));
            resultMap.put("totf_sjfzsf_dtb#xgmjzbl", result.getBigDecimal("zzsdeductrate"));
            resultMap.put("totf_sjfzsf_dtb#yjse", result.getBigDecimal("bqyjse"));
            // Fills operator keys that are still empty from the same-named fields of the account
            // record. Keys already set by an earlier record are kept.
            setCommonMessage(requestModel, QTSRLIST, true, result);
        }
        maps.add(resultMap);
        return maps.size() - size;
    }

    /**
     * Builds one project-level row for the "qtsf_fsstysbb" template from a construction-fee
     * account record. Unlike setQtsrMessage, it has no default period dates and no blank text
     * fields when result is null.
     */
    private static void setFssQtsrMessage(DeclareRequestModel requestModel, List<DynamicObject> collect, DynamicObject result, List<Map<String, Object>> maps) {
        HashMap<String, Object> resultMap = new HashMap<>(16);
        DynamicObject object = collect.get(0);
        String name = object.getString("collectrate.name");
        resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "zspm"), name);
        resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "zsxm"), CcTypeMap.get(object.getLong("collectrate.id")).loadKDString());
        resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "flhdwse"), object.getBigDecimal("amountrate").setScale(6, BigDecimal.ROUND_HALF_UP));
        if (null != result) {
            resultMap.put("zspmId", object.getString("collectrate.id"));
            // The raw project id is kept as "zszmId" next to the display name resolved below.
            resultMap.put("zszmId", result.getString("zszm"));
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "startdate"), DateUtils.format(result.getDate("startdate")));
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "enddate"), DateUtils.format(result.getDate("enddate")));
            resultMap.put("totf_sjfzsf_dtb#zszm", OtherIncomeServiceHelper.getZszmName(result.getLong("zszm")));
            resultMap.put("totf_sjfzsf_dtb#yjfjs", result.getBigDecimal("taxableitem"));
            resultMap.put("totf_sjfzsf_dtb#yjfjscke", result.getBigDecimal("deductitem"));
            resultMap.put("totf_sjfzsf_dtb#sskcs", result.getBigDecimal("quickdeduction"));
            resultMap.put("totf_sjfzsf_dtb#jmse", result.getBigDecimal("deductionamount"));
            resultMap.put("totf_sjfzsf_dtb#zsbl", result.getBigDecimal("taxrate"));
            resultMap.put("totf_sjfzsf_dtb#deductioncode", result.getLong("taxdeduction"));
            resultMap.put("totf_sjfzsf_dtb#yjse", result.getBigDecimal("bqyjse"));
            // Uses the FSSQTSRLIST keys, so "remark" can also be taken from the account record.
            setCommonMessage(requestModel, FSSQTSRLIST, true, result);
        }
        maps.add(resultMap);
    }

    /**
     * 设置默认信息
     *
     * @param requestModel
     * @param typeList
     * @param isInsert
     * @param result
     */
    public static void setCommonMessage(DeclareRequestModel requestModel, String typeList, Boolean isInsert, DynamicObject result) {
        // Values already present on the model are never overwritten in either branch. Only null or
        // empty ones are filled.
        String[] typeArray = typeList.split(",");
        if (isInsert) {//存在数据时
            for (String type : typeArray) {
                String businessValue = requestModel.getBusinessValue(type);
                // Copies the account record's field with the same name as the key, for example
                // "operator" from result.getString("operator").
                if (StringUtils.isEmpty(businessValue) && result != null) {
                    requestModel.addBusinessValue(type, result.getString(type));
                }
            }
        } else {//空白申报时
            for (String type : typeArray) {
                String businessValue = requestModel.getBusinessValue(type);
                if (StringUtils.isEmpty(businessValue)) {
                    // The identity-document type defaults to "1" and every other key defaults to
                    // an empty string.
                    if ("jbrysfzjlx".equals(type)) {
                        requestModel.addBusinessValue("jbrysfzjlx", "1");
                    } else {
                        requestModel.addBusinessValue(type, "");
                    }
                }
            }
        }
    }


    /**
     * 设置空白数据
     *
     * @param orgid
     * @param taxofficeId
     * @param collect
     * @param maps
     * @param start
     * @param end
     * @param zszmList
     */
    public static void setDataBlank(String orgid, Long taxofficeId, List<DynamicObject> collect, List<Map<String, Object>> maps, Date start, Date end, List<String> zszmList) {
        // When project names are given, one blank row is added per name, all taken from the first
        // effective entry. Otherwise a single row is added with an empty "zszm".
        if (!CollectionUtils.isEmpty(zszmList)) {
            for (String zszmName : zszmList) {
                HashMap<String, Object> resultMap = new HashMap<>(16);
                DynamicObject object = collect.get(0);
                String name = object.getString("collectrate.name");
                resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "zspm"), name);
                resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "zsxm"), CcTypeMap.get(object.getLong("collectrate.id")).loadKDString());
                resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "flhdwse"), object.getBigDecimal("amountrate").setScale(6, BigDecimal.ROUND_HALF_UP));
                resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "startdate"), DateUtils.format(start));
                resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "enddate"), DateUtils.format(end));
                // Blank rows set both of these ratio fields to 1 instead of leaving them unset.
                resultMap.put("totf_sjfzsf_dtb#yssdl", BigDecimal.ONE);
                resultMap.put("totf_sjfzsf_dtb#zsbl", BigDecimal.ONE);
                resultMap.put("totf_sjfzsf_dtb#zszm", zszmName);
                resultMap.put("totf_sjfzsf_dtb#symc", "");
                resultMap.put("totf_sjfzsf_dtb#sybh", "");
                resultMap.put("totf_sjfzsf_dtb#xgmjmxz", "");
                maps.add(resultMap);
            }
        } else {
            HashMap<String, Object> resultMap = new HashMap<>(16);
            DynamicObject object = collect.get(0);
            String name = object.getString("collectrate.name");
            // Only for the water-fund item, an account lookup over the same period decides whether
            // the blank row gets a "zspmId".
            if (String.valueOf(ZspmConstant.ID_DFSLJSJJ_ZPSM).equals(object.getString("collectrate.id"))) {
                DynamicObject sljjAccount = WaterFundServiceHelper.querySljjAccount(orgid, start, end, object.getString("collectrate.id"), taxofficeId, null);
                // A row without "zspmId" carries no link to an account record. The water-fund row
                // gets one only when such a record exists.
                if (Objects.nonNull(sljjAccount)) {
                    resultMap.put("zspmId", object.getString("collectrate.id"));
                }
            }
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "zspm"), name);
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "zsxm"), CcTypeMap.get(object.getLong("collectrate.id")).loadKDString());
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "flhdwse"), object.getBigDecimal("amountrate").setScale(6, BigDecimal.ROUND_HALF_UP));
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "startdate"), DateUtils.format(start));
            resultMap.put(String.format("%1$s#%2$s", "totf_sjfzsf_dtb", "enddate"), DateUtils.format(end));
            resultMap.put("totf_sjfzsf_dtb#yssdl", BigDecimal.ONE);
            resultMap.put("totf_sjfzsf_dtb#zsbl", BigDecimal.ONE);
            resultMap.put("totf_sjfzsf_dtb#symc", "");
            resultMap.put("totf_sjfzsf_dtb#sybh", "");
            resultMap.put("totf_sjfzsf_dtb#zszm", "");
            resultMap.put("totf_sjfzsf_dtb#xgmjmxz", "");
            maps.add(resultMap);
        }
    }

}
