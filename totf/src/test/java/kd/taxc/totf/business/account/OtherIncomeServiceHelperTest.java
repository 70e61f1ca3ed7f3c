/*
 * Checks the ledger queries of OtherIncomeServiceHelper against rows saved for March 2026.
 * ledger() saves a row with the fixture org, tax office, March dates, monthly pay period and a
 * given sbbid. ids() reduces a query result to a set of ids, so the asserts ignore row order. The
 * cases show that sbbid 0 marks a row not yet tied to any declaration: the queries return such
 * rows together with rows of the asked declaration, and leave out rows of any other declaration.
 */
package kd.taxc.totf.business.account;

import static kd.taxc.totf.World.OFFICE;
import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.totf.World;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OtherIncomeServiceHelperTest {

    @BeforeEach
    void setUp() {
        World.build();
    }

    /**
     * The pairs in more are appended after the common ones, so callers add only the item field,
     * zspm or zszm.
     */
    static long ledger(String entity, long sbbid, Object... more) {
        return World.save(entity, ArrayUtils.addAll(new Object[]{"org", World.org, "taxoffice", World.office, "startdate", date("2026-03-01"),
                "enddate", date("2026-03-31"), "sbbid", sbbid, "payperiod", "month"}, more)).getLong("id");
    }

    static Set<Long> ids(DynamicObjectCollection rows) {
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void ledgerQueriesReturnUnboundRowsAndThoseOfThisDeclaration() {
        long ghjf = ZspmConstant.ID_GHJH_ZPSM;
        // Only unbound (sbbid 0) and own (sbbid 99) should match declaration 99; sbbid 55 is
        // another declaration, and the last row is a different item.
        long unbound = ledger("totf_otherincome_account", 0L, "zspm", ghjf);
        long own = ledger("totf_otherincome_account", 99L, "zspm", ghjf);
        ledger("totf_otherincome_account", 55L, "zspm", ghjf);
        ledger("totf_otherincome_account", 0L, "zspm", ZspmConstant.ID_GHCBJ_ZPSM);
        assertEquals(new HashSet<>(Arrays.asList(unbound, own)), ids(OtherIncomeServiceHelper.queryGhjfAccount("1",
                date("2026-03-01"), date("2026-03-31"), String.valueOf(ghjf), OFFICE, 99L)));

        // Sub-item entries 501 to 503 are saved first so that the zszm values below refer to
        // existing entries.
        for (long zszm = 501L; zszm <= 503L; zszm++) {
            World.save("tpo_tysbsf_bizdef_entry", "id", zszm);
        }
        long first = ledger("totf_jsxzsyxsf_account", 0L, "zszm", 501L);
        long second = ledger("totf_jsxzsyxsf_account", 99L, "zszm", 502L);
        ledger("totf_jsxzsyxsf_account", 55L, "zszm", 501L);
        ledger("totf_jsxzsyxsf_account", 0L, "zszm", 503L);
        long none = ledger("totf_jsxzsyxsf_account", 0L, "zszm", 0L);
        // With 501 and 502 asked, first and second match; the 55 row belongs elsewhere, 503 is not
        // asked and none has no sub-item.
        assertEquals(new HashSet<>(Arrays.asList(first, second)), ids(OtherIncomeServiceHelper.queryLjclfAccount("1", OFFICE,
                date("2026-03-01"), date("2026-03-31"), Arrays.asList(501L, 502L), 99L)));
        // A null list does not mean all rows: only the row with zszm 0 comes back.
        assertEquals(Collections.singleton(none), ids(OtherIncomeServiceHelper.queryLjclfAccount("1", OFFICE,
                date("2026-03-01"), date("2026-03-31"), null, 99L)));
    }

    @Test
    void getZszmNameGivesTheSubItemNameOrASpace() {
        World.save("tpo_tysbsf_bizdef_entry", "id", 501L, "projectname", "生活垃圾处理费");
        assertEquals("生活垃圾处理费", OtherIncomeServiceHelper.getZszmName(501L));
        // An id with no saved entry yields a single space rather than null or an empty string.
        assertEquals(" ", OtherIncomeServiceHelper.getZszmName(502L));
    }

    @Test
    void existWaterAccountLooksInTheLedgerOfTheItem() {
        // The item code passed to existWaterAccount decides which of these two ledgers is
        // searched.
        ledger("totf_water_fund", 0L);
        ledger("totf_embankment_account", 55L);
        String water = String.valueOf(ZspmConstant.ID_DFSLJSJJ_ZPSM);
        String embankment = String.valueOf(ZspmConstant.ID_DWFHF_ZPSM);
        assertTrue(OtherIncomeServiceHelper.existWaterAccount("1", OFFICE, date("2026-03-01"), date("2026-03-31"), water, 99L));
        // Ending on 30 March instead of 31 finds nothing, so an overlapping period is not enough.
        assertFalse(OtherIncomeServiceHelper.existWaterAccount("1", OFFICE, date("2026-03-01"), date("2026-03-30"), water, 99L));
        assertFalse(OtherIncomeServiceHelper.existWaterAccount("1", OFFICE, date("2026-03-01"), date("2026-03-31"), embankment, 99L));
        // The embankment row is tied to declaration 55, so only sbbid 55 finds it.
        assertTrue(OtherIncomeServiceHelper.existWaterAccount("1", OFFICE, date("2026-03-01"), date("2026-03-31"), embankment, 55L));
        assertFalse(OtherIncomeServiceHelper.existWaterAccount("1", OFFICE, date("2026-03-01"), date("2026-03-31"),
                String.valueOf(ZspmConstant.ID_GHJH_ZPSM), 99L));
    }
}
