/*
 * Fills the template qtsf_whsyjsf_ysfwjcxmqd and checks the rows of entry totf_whsyjsf_ysfwjcxmqd
 * built from the deduct-item ledgers of March 2026. save() stores a ledger for the fixture org and
 * tax office with a given sbbid and item name, a fixed seller tax number and an amount of 10.
 */
package kd.taxc.totf.business.dynamicrow;

import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportPlugin;
import kd.taxc.totf.World;

import org.junit.jupiter.api.Test;

class YsfwjcxmqdFetchDataPluginTest {

    static long save(String entity, Object sbbid, String itemname) {
        return World.save(entity, "org", World.org, "taxoffice", World.office, "startdate", date("2026-03-01"), "enddate", date("2026-03-31"),
                "sbbid", sbbid, "itemname", itemname, "kpfnsrsbh", "91110000", "amount", 10).getLong("id");
    }

    @Test
    void deductItemsOfThePeriodBecomeRowsAndTheAccountIsTied() {
        World.build();
        long unbound = save("totf_taxable_deduct_item", 0L, "广告费");
        long own = save("totf_taxable_deduct_item", 99L, "代理费");
        // Items with sbbid 0, 99 or null become rows for declaration 99; the sbbid 55 item does
        // not.
        long none = save("totf_taxable_deduct_item", null, "制作费");
        save("totf_taxable_deduct_item", 55L, "其他");
        // This account ledger has no item name and gives no row, but it is still tied as a source
        // of declaration 99.
        long account = save("totf_whsyjsf_account", 99L, null);

        DeclareRequestModel request = new DeclareRequestModel("qtsf_whsyjsf_ysfwjcxmqd", 99L, "SBB1", "1", true);
        for (String[] value : new String[][]{{"orgid", "1"}, {"startdate", "2026-03-01"}, {"enddate", "2026-03-31"}, {"taxoffice", "11"}}) {
            request.addBusinessValue(value[0], value[1]);
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) AbstractDeclareReportPlugin.fillTemplate(request).get("totf_whsyjsf_ysfwjcxmqd");
        // The names are sorted before the compare, so row order is not checked.
        assertEquals(Arrays.asList("代理费", "制作费", "广告费"), rows.stream().map(r -> (String) r.get("totf_whsyjsf_ysfwjcxmqd#itemname")).sorted().collect(Collectors.toList()));
        // Every item shares the same seller tax number, so checking the first row is enough.
        assertEquals("91110000", rows.get(0).get("totf_whsyjsf_ysfwjcxmqd#kpfnsrsbh"));
        assertEquals(Arrays.asList("totf_taxable_deduct_item:" + unbound, "totf_taxable_deduct_item:" + own, "totf_taxable_deduct_item:" + none,
                "totf_whsyjsf_account:" + account).stream().sorted().collect(Collectors.toList()), World.sources(99L));
    }
}
