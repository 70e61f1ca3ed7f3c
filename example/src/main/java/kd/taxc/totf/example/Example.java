/*
 * Records are built with save(), which turns alternating field and value arguments into one record
 * and stores it at once, and with card(), which adds one collection-item row to the tax-main
 * record and stores that whole record again. Order matters: later rows hold earlier records or
 * load them back by id, so the org, office and collection items are stored before the cards and
 * ledger rows that point to them.
 */
package kd.taxc.totf.example;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportPlugin;

/**
 * Plays the host: saves a small world into the stand-in store, then opens the employment-fund form
 * and the two declaration pages as a user would, and fills the tax library's employment-fund and
 * cultural-fee templates, printing what the user sees.
 */
public class Example {

    public static void main(String[] args) {
        // start and end come from the date one month back, and every ledger row below shares them,
        // so all of them fall in one period.
        Date prev = DateUtils.addMonth(new Date(), -1);
        Date start = DateUtils.getFirstDateOfMonth(prev);
        Date end = DateUtils.getLastDateOfMonth(prev);
        // Both ids are set before any record is built, because a new record whose type has a
        // basedata org field takes its default org from this id. User 7 in org 1 is also the pair
        // that the permission row below names.
        RequestContext.get().setOrgId(1L);
        RequestContext.get().setCurrUserId(7L);
        DynamicObject org = save("bos_org", "id", 1L, "number", "ORG01", "name", "示例公司", "enable", "1");
        DynamicObject office = save("bastax_taxorgan", "id", 11L, "number", "TAX01", "name", "示例税务局", "enable", "1");
        // The collection items must be stored before any card, since card() loads each one back by
        // its id.
        save("bastax_zspm", "id", ZspmConstant.ID_CJRJYBZJ_ZPSM, "number", "0085", "name", "残疾人就业保障金");
        save("bastax_zspm", "id", ZspmConstant.ID_DFSLJSJJ_ZPSM, "number", "0101", "name", "地方水利建设基金");
        save("bastax_zspm", "id", ZspmConstant.ID_GHJH_ZPSM, "number", "0103", "name", "工会经费");
        save("bastax_zspm", "id", ZspmConstant.ID_CZLJCLF_ZPSM, "number", "0091", "name", "城镇垃圾处理费");
        save("bastax_deduction", "id", 1660876890359052288L, "number", "35013601");
        save("bastax_deduction", "id", 1660876893370563584L, "number", "35049901");
        // taxMain holds org and office as records, not ids. It ends up with five qtsfentity rows:
        // the three single items below plus one row for each of the two sub-items in the loop.
        DynamicObject taxMain = save("tctb_tax_main", "number", "ORG01", "orgid", 1L, "taxorg", org, "taxoffice", office);
        card(taxMain, ZspmConstant.ID_CJRJYBZJ_ZPSM, null, "year");
        card(taxMain, ZspmConstant.ID_GHJH_ZPSM, null, "month");
        card(taxMain, ZspmConstant.ID_DFSLJSJJ_ZPSM, null, "month");
        // Each sub-item gets a card row whose collectitem is that sub-item, and a ledger row in
        // this period whose zszm is the same id: 501 with taxable 40 and 502 with 60.
        for (Object[] sub : new Object[][]{{501L, "生活垃圾处理费", "40"}, {502L, "建筑垃圾处置费", "60"}}) {
            card(taxMain, ZspmConstant.ID_CZLJCLF_ZPSM, save("tpo_tysbsf_bizdef_entry", "id", sub[0], "projectname", sub[1]), "month");
            save("totf_jsxzsyxsf_account", "org", org, "taxoffice", office, "zspm", ZspmConstant.ID_CZLJCLF_ZPSM, "zszm", sub[0], "startdate", start,
                    "enddate", end, "sbbid", 0L, "taxableitem", new BigDecimal((String) sub[2]), "remark", "示例");
        }
        // The permission item value is used as given.
        save("perm_userpermission", "user", 7L, "org", 1L, "app", "totf", "entity", "totf_employment_fund", "permitem", "47150e89000000ac");
        save("totf_otherincome_account", "org", org, "taxoffice", office, "zspm", ZspmConstant.ID_GHJH_ZPSM, "startdate", start,
                "enddate", end, "sbbid", 0L, "taxableitem", new BigDecimal("300"), "taxrate", new BigDecimal("0.02"));
        // Two ledger rows share one item and one period, with taxable 100 and 50, so that item has
        // more than one source row.
        for (String taxable : new String[]{"100", "50"}) {
            save("totf_water_fund", "org", org, "taxoffice", office, "zspm", ZspmConstant.ID_DFSLJSJJ_ZPSM, "startdate", start,
                    "enddate", end, "sbbid", 0L, "taxableitem", new BigDecimal(taxable));
        }

        System.out.println("== 残疾人就业保障金 ==");
        FormView fund = FormView.open("totf_employment_fund", Collections.emptyMap());
        // taxoffice.name is read through the referenced office record, and the dates are the ones
        // the form set on opening, before anything is typed.
        System.out.println("税务机关: " + fund.getModel().getDataEntity().getString("taxoffice.name")
                + ", 所属期: " + DateUtils.format((Date) fund.getModel().getValue("startdate")) + " ~ " + DateUtils.format((Date) fund.getModel().getValue("enddate")));
        // Values go in as a user types them: strings for dates, money and ratio, and ints for head
        // counts. Turning them into typed values is left to the model.
        fund.getModel().setValue("zspm", ZspmConstant.ID_CJRJYBZJ_ZPSM);
        fund.getModel().setValue("startdate", "2025-01-01");
        fund.getModel().setValue("enddate", "2025-12-31");
        fund.getModel().setValue("salary", "600000");
        fund.getModel().setValue("ratio", "0.015");
        fund.getModel().setValue("staffnumber", 100);
        fund.getModel().setValue("disablednumber", 1);
        // The numbers of the F7 options are joined with no separator, so two options print as one
        // run of digits.
        System.out.println("录入 100 人、残疾职工 1 人、比例 0.015: 减免性质 " + fund.getModel().getDataEntity().getString("taxdeduction.number")
                + ", 可选减免 " + fund.showF7("taxdeduction").stream().map(d -> d.getString("number")).reduce("", String::concat));
        System.out.println("保存: " + (fund.invokeOperation("save").isSuccess() ? "成功" : "失败"));
        // saved is the form's own record, so the fields printed next are what the save left on it,
        // not a fresh load.
        DynamicObject saved = fund.getModel().getDataEntity();
        for (String field : new String[]{"averagesalary", "bqynse", "deductionamount", "bqybtse", "payperiod"}) {
            System.out.println("  " + field + " = " + saved.get(field));
        }
        // Only the period changes, to half a year, before saving again. The messages print as []
        // when there are none.
        fund.getModel().setValue("startdate", "2025-01-01");
        fund.getModel().setValue("enddate", "2025-06-30");
        System.out.println("半年所属期再保存: " + fund.invokeOperation("save").getMessages());
        // Loading by primary key shows the period that is actually stored, which tells whether the
        // second save wrote over the first.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(saved.getPkValue(), "totf_employment_fund");
        System.out.println("已保存的所属期: " + DateUtils.format(stored.getDate("startdate")) + " ~ " + DateUtils.format(stored.getDate("enddate")));

        System.out.println("== 其他税费统一申报 ==");
        FormView page = FormView.open("totf_qtsf_tysb_declare", Collections.emptyMap());
        System.out.println("申报日期: " + DateUtils.format((Date) page.getModel().getValue("declaredate"))
                + ", 税务机关: " + page.getModel().getDataEntity().getString("taxoffice.name")
                + ", 本月已有申报表: " + page.getShownForm("totf_tysb_selectsbb").getModel().getEntryEntity("entryentity").size());
        // The child form totf_tysb_selectsbb is fetched once to count its entryentity rows and
        // again here to click newsbb; the page's declarenumber is printed after that click.
        page.getShownForm("totf_tysb_selectsbb").click("newsbb");
        System.out.println("新增申报表: " + page.getModel().getValue("declarenumber"));
        System.out.println("可选征收品目: " + page.showF7("zspm").stream().map(d -> d.getString("name")).reduce((a, b) -> a + "、" + b).orElse(""));
        // zspm takes an array of ids here, one per chosen item. The rows produced for the two
        // items are read back from the custom param totf_sjfzsf_dtb of the shown form qtsf_tysbb.
        page.getModel().setValue("zspm", new Object[]{ZspmConstant.ID_GHJH_ZPSM, ZspmConstant.ID_DFSLJSJJ_ZPSM});
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) page.getShownForm("qtsf_tysbb").getFormShowParameter().getCustomParam("totf_sjfzsf_dtb");
        for (Map<String, Object> row : rows) {
            System.out.println("  " + row.get("totf_sjfzsf_dtb#zspm") + " " + row.get("totf_sjfzsf_dtb#startdate") + " ~ "
                    + row.get("totf_sjfzsf_dtb#enddate") + " 应税项 " + row.get("totf_sjfzsf_dtb#ysx"));
        }
        // This counts every tctb_declare_source row in the store, not only the rows for this page.
        System.out.println("提示: " + page.getTips() + ", 溯源记录: " + DataStore.rows("tctb_declare_source").size());

        System.out.println("== 建设行政事业性收费统一申报 ==");
        FormView fss = FormView.open("totf_qtsf_fsstysb_declare", Collections.emptyMap());
        fss.getShownForm("totf_tysb_selectsbb").click("newsbb");
        System.out.println("可选征收品目: " + fss.showF7("zspm").stream().map(d -> d.getString("name")).reduce((a, b) -> a + "、" + b).orElse(""));
        // Only ID_CZLJCLF_ZPSM is chosen; its two sub-items were given their own cards and ledger
        // rows above.
        fss.getModel().setValue("zspm", new Object[]{ZspmConstant.ID_CZLJCLF_ZPSM});
        print(fss.getShownForm("qtsf_fsstysbb").getFormShowParameter().getCustomParam("totf_sjfzsf_dtb"), "totf_sjfzsf_dtb", "zspm", "zszm", "startdate", "enddate", "yjfjs");

        System.out.println("== 残疾人就业保障金申报表 (税务局的申报页面) ==");
        // This record is saved directly with save(). The request below names the same full-year
        // period and, as the text "11", the same office id.
        save("totf_employment_fund", "org", org, "taxoffice", office, "startdate", DateUtils.stringToDate("2025-01-01"),
                "enddate", DateUtils.stringToDate("2025-12-31"), "salary", new BigDecimal("300000"), "staffnumber", 50, "ratio", new BigDecimal("0.015"));
        DeclareRequestModel request = new DeclareRequestModel("qtsf_cjrjybzj", DeclareServiceHelper.generateSBBId("totf_employment_fund"), "CJR-1", "1", true);
        request.addBusinessValue("skssqq", "2025-01-01");
        request.addBusinessValue("skssqz", "2025-12-31");
        request.addBusinessValue("taxauthority", "11");
        print(AbstractDeclareReportPlugin.fillTemplate(request).get("cjrjybzjdth"), "cjrjybzjdth", "snzzzggzze", "snzzzgrs", "yapcjrjybl", "snsjapcjrjyrs", "cjrbqjmse", "cjrbqyjse");

        System.out.println("== 文化事业建设费应税服务减除项目清单 (税务局的申报页面) ==");
        // Two items of 1000 each are stored in the start to end period. The request below gives
        // org "1", that period formatted as text, and office "11", matching these rows.
        for (String item : new String[]{"广告代理费", "制作费"}) {
            save("totf_taxable_deduct_item", "org", org, "taxoffice", office, "startdate", start, "enddate", end, "sbbid", 0L,
                    "itemname", item, "kpfnsrsbh", "91110000MA0000000X", "amount", new BigDecimal("1000"));
        }
        request = new DeclareRequestModel("qtsf_whsyjsf_ysfwjcxmqd", DeclareServiceHelper.generateSBBId("totf_whsyjsf_account"), "WHS-1", "1", true);
        request.addBusinessValue("orgid", "1");
        request.addBusinessValue("startdate", DateUtils.format(start));
        request.addBusinessValue("enddate", DateUtils.format(end));
        request.addBusinessValue("taxoffice", "11");
        print(AbstractDeclareReportPlugin.fillTemplate(request).get("totf_whsyjsf_ysfwjcxmqd"), "totf_whsyjsf_ysfwjcxmqd", "itemname", "kpfnsrsbh", "amount");
    }

    /** Prints each row of a dynamic table, the given fields in order. */
    @SuppressWarnings("unchecked")
    private static void print(Object rows, String table, String... fields) {
        // rows must be a list of maps; anything else fails here with a ClassCastException.
        for (Map<String, Object> row : (List<Map<String, Object>>) rows) {
            // The line starts with one space and each field adds another before it. With table t
            // and fields a and b, where only t#a=1 is set, the output is "  a=1 b=null".
            StringBuilder line = new StringBuilder(" ");
            for (String field : fields) {
                line.append(' ').append(field).append('=').append(row.get(table + "#" + field));
            }
            System.out.println(line);
        }
    }

    /**
     * Adds one row to taxMain's qtsfentity entry, pointing at the collection item loaded back by
     * zspmId, and saves the whole record on every call, so that item must already be stored.
     * collectitem is null for items without sub-items. Every row gets effective start 2020-01-01
     * and rate 0.02.
     */
    private static void card(DynamicObject taxMain, Long zspmId, DynamicObject collectitem, String taxperiod) {
        DynamicObject row = taxMain.getDynamicObjectCollection("qtsfentity").addNew();
        row.set("collectrate", BusinessDataServiceHelper.loadSingle(zspmId, "bastax_zspm"));
        row.set("collectitem", collectitem);
        row.set("taxperiod", taxperiod);
        row.set("effectivestart", DateUtils.stringToDate("2020-01-01"));
        row.set("amountrate", new BigDecimal("0.02"));
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
    }

    /**
     * values alternate field name and value, so the array must have even length and every name
     * must be a String. The record starts from its type's defaults, is stored at once, and is
     * returned so later rows can hold it as a reference.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }
}
