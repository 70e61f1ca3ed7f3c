/*
 * Exercises the other-fees unified declaration form against World's fixtures. The covered
 * behaviour is header defaults, the picker of earlier declarations, building a new declaration
 * from ledger rows, reopening an existing declaration read-only, toolbar guards and opening from a
 * link. setUp saves a declaration for the previous month with two entry rows and a detail row
 * linked to it. It also saves a second header dated in that month with no bill number. Each test
 * opens the form fresh and reads the inner "qtsf_tysbb" form's custom params through rows and
 * operation, and the outer page cache keys sbbid, zspmids and taxauthority.
 */
package kd.taxc.totf.formplugin.declare;

import static kd.taxc.totf.World.assertAmount;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.totf.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TotfGhjfsljsDeclarePluginTest {
    /**
     * Item ids of bastax_zspm rows that setUp registers on the card with a "month" period; the
     * tests reuse them as F7 values and as ledger zspm.
     */
    private static final Long GHJF = 1005L;
    private static final Long GHCBJ = 1006L;
    private static final Long WATER = 1003L;
    /**
     * One month before now, so start..end span the whole previous calendar month and the periods
     * in these tests move with the run date.
     */
    private final Date prev = DateUtils.addMonth(new Date(), -1);
    private final Date start = DateUtils.getFirstDateOfMonth(prev);
    private final Date end = DateUtils.getLastDateOfMonth(prev);
    /**
     * The saved declaration SBB-OLD, which the picker offers and which the read-only and link
     * tests open.
     */
    private DynamicObject existing;

    @BeforeEach
    void setUp() {
        World.build();
        for (Long id : Arrays.asList(GHJF, GHCBJ, WATER)) {
            World.card(id, null, "month", "2020-01-01");
        }
        existing = World.save("totf_tysb_declare_main", "org", World.org, "taxauthority", World.office, "type", "qtsf_tysbb",
                "declaredate", DateUtils.trunc(new Date()), "billno", "SBB-OLD", "skssqq", start, "skssqz", end);
        Date before = DateUtils.addMonth(start, -1);
        // The first row lies inside start..end and the second covers the whole month before start,
        // so the declaration carries one current and one earlier period.
        for (Object[] item : new Object[][]{{start, end, "工会筹备金"}, {before, DateUtils.getLastDateOfMonth(before), "地方水利建设基金"}}) {
            DynamicObject row = existing.getDynamicObjectCollection("entryentity").addNew();
            row.set("startdate", item[0]);
            row.set("enddate", item[1]);
            row.set("zspm", item[2]);
        }
        // The rows are added after the first save, so a second save is needed to store them.
        SaveServiceHelper.save(new DynamicObject[]{existing});
        World.save("totf_sjfzsf_dtb", "sbbid", existing.getLong("id"), "zspm", "工会筹备金 ");
        World.save("totf_tysb_declare_main", "org", World.org, "taxauthority", World.office, "type", "qtsf_tysbb", "declaredate", DateUtils.trunc(prev));
    }

    /**
     * With no params the form starts with the picker "totf_tysb_selectsbb" shown.
     */
    static FormView open() {
        return FormView.open("totf_qtsf_tysb_declare", Collections.emptyMap());
    }

    /**
     * Reads the detail list the outer form handed to the inner form; getCustomParam returns
     * Object, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(FormView page) {
        return (List<Map<String, Object>>) page.getShownForm("qtsf_tysbb").getFormShowParameter().getCustomParam("totf_sjfzsf_dtb");
    }

    /**
     * The mode the inner form was given: "edit" after newsbb and "read" for a loaded declaration.
     */
    static Object operation(FormView page) {
        return page.getShownForm("qtsf_tysbb").getFormShowParameter().getCustomParam("operation");
    }

    @Test
    void openingDefaultsTheHeaderAndOffersTheDeclarationsOfThisMonth() {
        FormView page = open();
        assertEquals(DateUtils.format(new Date()), DateUtils.format((Date) page.getModel().getValue("declaredate")));
        assertEquals(World.OFFICE, ((DynamicObject) page.getModel().getValue("taxoffice")).getLong("id"));
        assertFalse(page.isEnabled("zspm"));
        FormView picker = page.getShownForm("totf_tysb_selectsbb");
        assertEquals(1, picker.getModel().getEntryEntity("entryentity").size());
        assertEquals("SBB-OLD", ((DynamicObject) picker.getModel().getValue("sbb", 0)).getString("billno"));

        // A second org with its own office, a card listing only GHJF and a declaration SBB-2 dated
        // today.
        DynamicObject org = World.save("bos_org", "id", 2L, "number", "ORG02", "enable", "1");
        DynamicObject office = World.save("bastax_taxorgan", "id", 12L, "number", "TAX02", "name", "二分局", "enable", "1");
        DynamicObject taxMain = World.save("tctb_tax_main", "number", "ORG02", "orgid", 2L, "taxorg", org, "taxoffice", office);
        taxMain.getDynamicObjectCollection("qtsfentity").addNew().set("collectrate", BusinessDataServiceHelper.loadSingle(GHJF, "bastax_zspm"));
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        World.save("totf_tysb_declare_main", "org", org, "taxauthority", office, "type", "qtsf_tysbb", "declaredate", new Date(), "billno", "SBB-2");
        page.getModel().setValue("declaredate", prev);
        page.getModel().setValue("org", null);
        // With no org the F7 answers nothing and posts a tip; the newest tip is the last element.
        assertTrue(page.showF7("zspm").isEmpty());
        assertEquals("请先选择税务组织", page.getTips().get(page.getTips().size() - 1));
        page.getModel().setValue("org", 2L);
        assertEquals(DateUtils.format(new Date()), DateUtils.format((Date) page.getModel().getValue("declaredate")));
        assertEquals("二分局", ((DynamicObject) page.getModel().getValue("taxoffice")).getString("name"));
        assertFalse(page.isEnabled("zspm"));
        // The picker is shown again for org 2 and lists only that org's SBB-2.
        picker = page.getShownForm("totf_tysb_selectsbb");
        assertEquals("SBB-2", ((DynamicObject) picker.getModel().getValue("sbb", 0)).getString("billno"));
        assertEquals(1, picker.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    void aNewDeclarationOffersTheDueItemsAndFillsTheRowsOfTheChosenOnes() {
        // Ledger rows for GHJF and WATER in the previous month, each with sbbid 0L and a
        // taxableitem; their amounts are expected as ysx on the rows.
        World.save("totf_otherincome_account", "org", World.org, "taxoffice", World.office, "zspm", GHJF, "startdate", start, "enddate", end,
                "sbbid", 0L, "taxableitem", new BigDecimal("300"), "operator", "张三");
        World.save("totf_water_fund", "org", World.org, "taxoffice", World.office, "zspm", WATER, "startdate", start, "enddate", end,
                "sbbid", 0L, "taxableitem", new BigDecimal("150"));
        FormView page = open();
        // newsbb caches a numeric sbbid, gives an SBB-prefixed number, puts the inner form in edit
        // mode and unlocks zspm.
        page.getShownForm("totf_tysb_selectsbb").click("newsbb");
        assertTrue(page.getPageCache().get("sbbid").matches("\\d+"));
        assertTrue(((String) page.getModel().getValue("declarenumber")).startsWith("SBB"));
        assertEquals("edit", operation(page));
        assertTrue(page.isEnabled("zspm"));
        // GHCBJ is on the card too but is not offered; the ids are sorted, so WATER (1003) comes
        // before GHJF (1005).
        assertEquals(Arrays.asList(WATER, GHJF), page.showF7("zspm").stream().map(d -> d.getLong("id")).sorted().collect(Collectors.toList()));

        // Rows follow the chosen order: GHJF gets ysx 300 and WATER gets 150, from their ledger
        // rows. Keys carry the "totf_sjfzsf_dtb#" prefix, and the id sits under plain zspmId as a
        // string.
        page.getModel().setValue("zspm", new Object[]{GHJF, WATER});
        List<Map<String, Object>> rows = rows(page);
        assertEquals(Arrays.asList("工会经费", "地方水利建设基金"), rows.stream().map(r -> r.get("totf_sjfzsf_dtb#zspm")).collect(Collectors.toList()));
        assertAmount("300", rows.get(0).get("totf_sjfzsf_dtb#ysx"));
        assertEquals(DateUtils.format(start), rows.get(0).get("totf_sjfzsf_dtb#startdate"));
        assertAmount("150", rows.get(1).get("totf_sjfzsf_dtb#ysx"));
        assertEquals(String.valueOf(WATER), rows.get(1).get("zspmId"));

        // With the org's zerodeclare parameter on, a row is built without any ysx key.
        World.save("bos_appparam", "app", "totf", "key", "zerodeclare", "org", World.ORG, "value", true);
        page.getModel().setValue("zspm", new Object[]{WATER});
        assertFalse(rows(page).get(0).containsKey("totf_sjfzsf_dtb#ysx"));

        // With the card emptied no item is due, so the F7 is empty and a tip says so.
        World.taxMain.getDynamicObjectCollection("qtsfentity").clear();
        SaveServiceHelper.save(new DynamicObject[]{World.taxMain});
        assertTrue(page.showF7("zspm").isEmpty());
        assertEquals("没有符合缴纳期限的征收品目", page.getTips().get(page.getTips().size() - 1));
    }

    @Test
    void anExistingDeclarationOpensReadOnlyAndAChangedHeaderDropsIt() {
        FormView page = open();
        // btnok loads the picker's current row, SBB-OLD; zspmids is expected to hold GHCBJ alone,
        // and the form is read-only.
        page.getShownForm("totf_tysb_selectsbb").click("btnok");
        assertEquals(String.valueOf(existing.getLong("id")), page.getPageCache().get("sbbid"));
        assertEquals("SBB-OLD", page.getModel().getValue("declarenumber"));
        assertEquals(String.valueOf(GHCBJ), page.getPageCache().get("zspmids"));
        assertEquals("read", operation(page));
        assertFalse(page.isEnabled("zspm"));

        // Moving the date two months back and then closing the picker drops the cached sbbid.
        page.getModel().setValue("declaredate", DateUtils.addMonth(new Date(), -2));
        page.getShownForm("totf_tysb_selectsbb").close();
        assertNull(page.getPageCache().get("sbbid"));
    }

    @Test
    void toolbarAndOperationsNeedADeclarationAndResetWarnsOfChangedPeriods() {
        FormView page = open();
        // Before any declaration exists, submit only posts a tip, and the save operation is not
        // run, so it returns null.
        page.click("bar_submit");
        assertEquals("请选择申报表。", page.getTips().get(0));
        assertNull(page.invokeOperation("save"));

        page.getShownForm("totf_tysb_selectsbb").click("newsbb");
        assertTrue(page.invokeOperation("save").isSuccess());
        // Resetting a new declaration with no item chosen asks for an item.
        page.click("bar_reset");
        page.answerConfirm(MessageBoxResult.Yes);
        assertEquals("请选择征收品目", page.getTips().get(page.getTips().size() - 1));

        // Item 1004 gets a "season" period; it is expected to be offered for a 2026-04-10
        // declaration date but not for 2026-05-10.
        World.card(1004L, null, "season", "2020-01-01");
        page.getModel().setValue("zspm", new Object[]{GHJF});
        page.getModel().setValue("declaredate", World.date("2026-04-10"));
        assertTrue(page.showF7("zspm").stream().anyMatch(d -> d.getLong("id") == 1004L));
        page.getModel().setValue("declaredate", World.date("2026-05-10"));
        assertFalse(page.showF7("zspm").stream().anyMatch(d -> d.getLong("id") == 1004L));
        FormView inner = page.getShownForm("qtsf_tysbb");
        page.click("bar_reset");
        page.answerConfirm(MessageBoxResult.Yes);
        // Because the date moved between the two F7 calls, the reset tip names an item whose due
        // status changed.
        assertEquals("堤围防护费的缴纳期限已改，此征收品目在申报表中会移除/增加", page.getTips().get(page.getTips().size() - 1));
        assertFalse(inner == page.getShownForm("qtsf_tysbb"));
    }

    @Test
    void openedFromALinkItLoadsTheDeclarationAndShowsZeroDeclareTips() {
        // A tcvat_nsrxx row sharing the declaration id and bill number.
        World.save("tcvat_nsrxx", "id", existing.getLong("id"), "billno", "SBB-OLD");
        // zerodeclare_ghcbj is the per-item switch; opening the declaration then posts the
        // zero-declare tip for that item.
        World.save("bos_appparam", "app", "totf", "key", "zerodeclare_ghcbj", "org", World.ORG, "value", true);
        // Passing sbbid skips the picker; the form caches zspmids and the office id as
        // taxauthority and opens read-only.
        FormView page = FormView.open("totf_qtsf_tysb_declare", Collections.singletonMap("sbbid", existing.getLong("id")));
        assertEquals(String.valueOf(GHCBJ), page.getPageCache().get("zspmids"));
        assertEquals(String.valueOf(World.OFFICE), page.getPageCache().get("taxauthority"));
        assertTrue(page.getTips().contains("工会筹备金已开启零申报参数，将按零申报处理"));
        assertEquals("read", operation(page));
    }
}
