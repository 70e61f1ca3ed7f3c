/*
 * Calls QtsfTysbFetchDataPlugin.query directly for declaration 99 and checks that each requested
 * item row is filled from its own ledger. setUp saves three water-fund ledgers and one embankment
 * ledger for March 2026, all with deduction code 301. ROWS asks for the two item rows, with the
 * period bounds formatted in. The tests cover summing, a period with no ledgers, the zerodeclare
 * flag, and a zero-declare app parameter sent together with a template id.
 */
package kd.taxc.totf.business.dynamicrow;

import static kd.taxc.totf.World.assertAmount;
import static kd.taxc.totf.World.date;
import static kd.taxc.totf.World.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.taxc.totf.World;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QtsfTysbFetchDataPluginTest {
    /**
     * %1$s and %2$s are the start and end dates shared by both rows; the results are read in this
     * row order.
     */
    private static final String ROWS = "[{'totf_sjfzsf_dtb#zspm':'地方水利建设基金','totf_sjfzsf_dtb#startdate':'%1$s','totf_sjfzsf_dtb#enddate':'%2$s'},"
            + "{'totf_sjfzsf_dtb#zspm':'堤围防护费','totf_sjfzsf_dtb#startdate':'%1$s','totf_sjfzsf_dtb#enddate':'%2$s'}]";
    private long water1;
    private long water2;
    private long embankment;

    @BeforeEach
    void setUp() {
        World.build();
        // sbbid 0 and 99 count for declaration 99; the sbbid 55 ledger, with its 1000, must stay
        // out of the sums.
        water1 = ledger("totf_water_fund", 0L, "taxableitem", "100", "deductionamount", "5").getLong("id");
        water2 = ledger("totf_water_fund", 99L, "taxableitem", "50", "deductionamount", "1").getLong("id");
        ledger("totf_water_fund", 55L, "taxableitem", "1000", "deductionamount", "0");
        embankment = ledger("totf_embankment_account", 0L, "taxableitem", "80", "deductitem", "10").getLong("id");
    }

    /**
     * amounts is read as name and value pairs, and each value is stored as a BigDecimal.
     */
    static kd.bos.dataentity.entity.DynamicObject ledger(String entity, long sbbid, String... amounts) {
        Object[] values = {"org", World.org, "taxoffice", World.office, "startdate", date("2026-03-01"),
                "enddate", date("2026-03-31"), "sbbid", sbbid, "taxdeduction", 301L};
        for (int i = 0; i < amounts.length; i += 2) {
            values = ArrayUtils.addAll(values, amounts[i], new BigDecimal(amounts[i + 1]));
        }
        return World.save(entity, values);
    }

    static List<Map<String, Object>> fetch(String zerodeclare, Long templateId, String start, String end) {
        return new QtsfTysbFetchDataPlugin().query(params("1", "sbbid", 99L, "zspm", String.format(ROWS, start, end),
                "zerodeclare", zerodeclare, "taxoffice", "11", "templateId", templateId));
    }

    @Test
    void rowsAreFilledFromTheWaterFundAndEmbankmentLedgers() {
        List<Map<String, Object>> rows = fetch("false", null, "2026-03-01", "2026-03-31");
        // 150 is 100 from water1 plus 50 from water2, and 6 is 5 plus 1; the 1000 of declaration
        // 55 is left out.
        assertAmount("150", rows.get(0).get("totf_sjfzsf_dtb#ysx"));
        assertAmount("6", rows.get(0).get("totf_sjfzsf_dtb#jmse"));
        assertEquals(301L, rows.get(0).get("totf_sjfzsf_dtb#deductioncode"));
        assertAmount("80", rows.get(1).get("totf_sjfzsf_dtb#ysx"));
        assertAmount("10", rows.get(1).get("totf_sjfzsf_dtb#jcx"));
        // The expected list is sorted before the compare, so World.sources(99L) must come back in
        // sorted order.
        assertEquals(Arrays.asList("totf_embankment_account:" + embankment, "totf_water_fund:" + water1, "totf_water_fund:" + water2).stream().sorted()
                .collect(java.util.stream.Collectors.toList()), World.sources(99L));

        // April has no ledgers, yet both rows are still returned with a taxable amount of 0.
        List<Map<String, Object>> none = fetch("false", null, "2026-04-01", "2026-04-30");
        assertAmount("0", none.get(0).get("totf_sjfzsf_dtb#ysx"));
        assertAmount("0", none.get(1).get("totf_sjfzsf_dtb#ysx"));
        // With zerodeclare true, ysx is not set at all.
        assertFalse(fetch("true", null, "2026-03-01", "2026-03-31").get(0).containsKey("totf_sjfzsf_dtb#ysx"));
    }

    @Test
    void zeroDeclareItemsAreBlankedAndTheHunanTemplateRenamesTheWaterFund() {
        // With zerodeclare_sljsjj set for org 1, the water-fund row gets the text 0.00 for its
        // amounts, an empty deduction code and a zszm name. The embankment row keeps 80 and gets
        // no zszm.
        World.save("bos_appparam", "app", "totf", "key", "zerodeclare_sljsjj", "org", 1L, "value", true);
        List<Map<String, Object>> rows = fetch("false", 1910114104094640128L, "2026-03-01", "2026-03-31");
        assertEquals("0.00", rows.get(0).get("totf_sjfzsf_dtb#ysx"));
        assertEquals("0.00", rows.get(0).get("totf_sjfzsf_dtb#jmse"));
        assertEquals("", rows.get(0).get("totf_sjfzsf_dtb#deductioncode"));
        assertEquals("水利建设基金", rows.get(0).get("totf_sjfzsf_dtb#zszm"));
        assertAmount("80", rows.get(1).get("totf_sjfzsf_dtb#ysx"));
        assertFalse(rows.get(1).containsKey("totf_sjfzsf_dtb#zszm"));
    }
}
