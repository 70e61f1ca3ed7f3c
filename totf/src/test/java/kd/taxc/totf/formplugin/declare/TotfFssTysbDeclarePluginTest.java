/*
 * Starts a new declaration on the page totf_qtsf_fsstysb_declare and checks the rows it hands to
 * the shown form qtsf_fsstysbb. rows() reads these rows from the custom parameter totf_sjfzsf_dtb,
 * and values() picks one field from each row. The test covers which items the pick list offers,
 * rows filled from ledgers with their sources, and the effect of a zero-declare app parameter.
 */
package kd.taxc.totf.formplugin.declare;

import static kd.taxc.totf.World.assertAmount;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.mvc.form.FormView;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.totf.World;

import org.junit.jupiter.api.Test;

class TotfFssTysbDeclarePluginTest {

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(FormView page) {
        return (List<Map<String, Object>>) page.getShownForm("qtsf_fsstysbb").getFormShowParameter().getCustomParam("totf_sjfzsf_dtb");
    }

    static List<Object> values(List<Map<String, Object>> rows, String field) {
        return rows.stream().map(r -> r.get("totf_sjfzsf_dtb#" + field)).collect(Collectors.toList());
    }

    @Test
    void aNewDeclarationShowsTheLedgerRowsOfThePeriodOrOneBlankRowPerSubItem() {
        World.build();
        // The ledgers cover the whole of last month, the period the rows are expected to come
        // from.
        Date start = DateUtils.getFirstDateOfMonth(DateUtils.addMonth(new Date(), -1));
        Long fee = ZspmConstant.ID_CZLJCLF_ZPSM;
        for (Object[] sub : new Object[][]{{501L, "生活垃圾处理费", "40"}, {502L, "建筑垃圾处置费", "60"}}) {
            // Each sub-item gets a monthly card from 2020-01-01 and one unbound ledger with its
            // taxable amount, 40 or 60.
            World.card(fee, World.save("tpo_tysbsf_bizdef_entry", "id", sub[0], "projectname", sub[1]), "month", "2020-01-01");
            World.save("totf_jsxzsyxsf_account", "org", World.org, "taxoffice", World.office, "zspm", fee, "zszm", sub[0], "startdate", start,
                    "enddate", DateUtils.getLastDateOfMonth(start), "sbbid", 0L, "taxableitem", new BigDecimal((String) sub[2]), "remark", sub[1]);
        }
        FormView page = FormView.open("totf_qtsf_fsstysb_declare", Collections.emptyMap());
        page.getShownForm("totf_tysb_selectsbb").click("newsbb");
        // Only the item that has cards is offered in the zspm pick list.
        assertEquals(Collections.singletonList(fee), page.showF7("zspm").stream().map(d -> d.getLong("id")).collect(Collectors.toList()));
        page.getModel().setValue("zspm", new Object[]{fee});
        List<Map<String, Object>> rows = rows(page);
        assertEquals(Arrays.asList("生活垃圾处理费", "建筑垃圾处置费"), values(rows, "zszm"));
        assertAmount("40", rows.get(0).get("totf_sjfzsf_dtb#yjfjs"));
        assertAmount("60", rows.get(1).get("totf_sjfzsf_dtb#yjfjs"));
        // The sbbid kept in the page cache is the new declaration's id, and both ledgers are tied
        // to it.
        assertEquals(2, World.sources(Long.parseLong(page.getPageCache().get("sbbid"))).size());

        // Once zerodeclare_czljcl is set for the org, choosing the item again still gives one row
        // per sub-item, but yjfjs is left unset.
        World.save("bos_appparam", "app", "totf", "key", "zerodeclare_czljcl", "org", World.ORG, "value", true);
        page.getModel().setValue("zspm", new Object[]{fee});
        assertEquals(Arrays.asList("生活垃圾处理费", "建筑垃圾处置费"), values(rows(page), "zszm"));
        assertFalse(rows(page).get(0).containsKey("totf_sjfzsf_dtb#yjfjs"));
    }
}
