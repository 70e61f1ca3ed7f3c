/*
 * Runs a declaration template through AbstractDeclareReportPlugin.fillTemplate and checks the rows
 * it yields for the entry cjrjybzjdth. fetch() builds a DeclareRequestModel for declaration 99,
 * adding the tax authority and the period bounds as business values, so each call can vary org,
 * authority and period. The test checks how the fields of a fund ledger map to row fields, and
 * that the ledger is recorded as a source of declaration 99.
 */
package kd.taxc.totf.business.dynamicrow;

import static kd.taxc.totf.World.assertAmount;
import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportPlugin;
import kd.taxc.totf.World;

import org.junit.jupiter.api.Test;

class CjrjybzjFetchDataPluginTest {

    /** The tax library's disabled-employment-fund declaration, filled by the engine from its template. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> fetch(String orgId, String taxauthority, String start, String end) {
        // World.sources(99L) is later asked for the ledgers tied to this declaration id.
        DeclareRequestModel request = new DeclareRequestModel("qtsf_cjrjybzj", 99L, "SBB1", orgId, true);
        request.addBusinessValue("taxauthority", taxauthority);
        request.addBusinessValue("skssqq", start);
        request.addBusinessValue("skssqz", end);
        return (List<Map<String, Object>>) AbstractDeclareReportPlugin.fillTemplate(request).get("cjrjybzjdth");
    }

    @Test
    void eachFundRecordOfThePeriodBecomesARowTiedToTheDeclaration() {
        World.build();
        // Only this full-year record matches the 2025 request; the second covers just the first
        // half year.
        DynamicObject fund = World.save("totf_employment_fund", "taxoffice", World.office, "startdate", date("2025-01-01"),
                "enddate", date("2025-12-31"), "salary", new BigDecimal("600000"), "staffnumber", 100, "ratio", new BigDecimal("0.015"),
                "disablednumber", 1, "deductionamount", new BigDecimal("1500"), "bqyjse", new BigDecimal("200"));
        World.save("totf_employment_fund", "taxoffice", World.office, "startdate", date("2025-01-01"), "enddate", date("2025-06-30"));

        List<Map<String, Object>> rows = fetch("1", "11", "2025-01-01", "2025-12-31");
        assertEquals(1, rows.size());
        // salary becomes snzzzggzze, staffnumber snzzzgrs, disablednumber snsjapcjrjyrs,
        // deductionamount cjrbqjmse and bqyjse cjrbqyjse.
        assertAmount("600000", rows.get(0).get("cjrjybzjdth#snzzzggzze"));
        assertEquals(100, rows.get(0).get("cjrjybzjdth#snzzzgrs"));
        assertEquals(1, rows.get(0).get("cjrjybzjdth#snsjapcjrjyrs"));
        assertAmount("1500", rows.get(0).get("cjrjybzjdth#cjrbqjmse"));
        assertAmount("200", rows.get(0).get("cjrjybzjdth#cjrbqyjse"));
        assertEquals(Collections.singletonList("totf_employment_fund:" + fund.getLong("id")), World.sources(99L));

        // A period with no record still gives one row, with zero count and amount, and adds no
        // source, so the count stays at one.
        List<Map<String, Object>> blank = fetch("1", "11", "2024-01-01", "2024-12-31");
        assertEquals(1, blank.size());
        assertEquals(0, blank.get(0).get("cjrjybzjdth#snzzzgrs"));
        assertAmount("0", blank.get(0).get("cjrjybzjdth#snzzzggzze"));
        assertEquals(1, World.sources(99L).size());
        // Without a tax authority or an org id, no rows come back at all.
        assertTrue(fetch("1", null, "2025-01-01", "2025-12-31").isEmpty());
        assertTrue(fetch(null, "11", "2025-01-01", "2025-12-31").isEmpty());
    }
}
