/*
 * Checks TysbServiceHelper's lookups of saved declarations by org, tax office, declaration type
 * and period. declaration() saves a main record of type qtsf_tysbb with the given declare date and
 * bill number. It then adds one entry row for each triple of start date, end date and item name,
 * so each test can place items in chosen periods and query them back.
 */
package kd.taxc.totf.business.declare.tysb;

import static kd.taxc.totf.World.OFFICE;
import static kd.taxc.totf.World.ORG;
import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.totf.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TysbServiceHelperTest {

    @BeforeEach
    void setUp() {
        World.build();
    }

    /** A declaration of the org and tax office, declared on the date, with a row of each item's period (start, end, item). */
    static DynamicObject declaration(String declaredate, String... rows) {
        DynamicObject main = World.save("totf_tysb_declare_main", "org", World.org, "taxauthority", World.office,
                "type", "qtsf_tysbb", "declaredate", date(declaredate), "billno", "SBB-" + declaredate);
        // rows must hold whole triples; a trailing partial triple throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rows.length; i += 3) {
            DynamicObject row = main.getDynamicObjectCollection("entryentity").addNew();
            row.set("startdate", date(rows[i]));
            row.set("enddate", date(rows[i + 1]));
            row.set("zspm", rows[i + 2]);
        }
        // The main is saved again so that the entry rows added after World.save are stored with
        // it.
        SaveServiceHelper.save(new DynamicObject[]{main});
        return main;
    }

    @Test
    void querySbbIdsFindsTheDeclarationsOfTheMonth() {
        DynamicObject april = declaration("2026-04-30", "2026-03-01", "2026-03-31", "工会经费");
        declaration("2026-03-31", "2026-02-01", "2026-02-28", "工会经费");
        // A query date of 17 April finds the declaration dated 30 April but not the one dated 31
        // March; another type finds nothing.
        assertEquals(Collections.singletonList(april.getLong("id")), TysbServiceHelper.querySbbIds(ORG, OFFICE, date("2026-04-17"), "qtsf_tysbb"));
        assertTrue(TysbServiceHelper.querySbbIds(ORG, OFFICE, date("2026-04-17"), "qtsf_fsstysbb").isEmpty());
    }

    @Test
    void declaredPeriodsAreFoundExactlyAndAsThePeriodBefore() {
        declaration("2026-04-10", "2026-03-01", "2026-03-31", "工会经费", "2026-02-01", "2026-02-28", "堤围防护费");
        // The item must sit on a row with exactly the same start and end: the February row holds
        // another item, and 30 March does not match 31 March.
        assertTrue(TysbServiceHelper.zspmExists(ORG, OFFICE, date("2026-03-01"), date("2026-03-31"), "工会经费"));
        assertFalse(TysbServiceHelper.zspmExists(ORG, OFFICE, date("2026-02-01"), date("2026-02-28"), "工会经费"));
        assertFalse(TysbServiceHelper.zspmExists(ORG, OFFICE, date("2026-03-01"), date("2026-03-30"), "工会经费"));
        assertFalse(TysbServiceHelper.zspmExists(ORG, OFFICE, date("2026-03-01"), date("2026-03-31"), "堤围防护费"));
        // April finds the March row as the period before; May finds nothing, because April holds
        // no declaration.
        assertTrue(TysbServiceHelper.queryPrePeriodExists("qtsf_tysbb", ORG, OFFICE, date("2026-04-01"), date("2026-04-30"), "工会经费"));
        assertFalse(TysbServiceHelper.queryPrePeriodExists("qtsf_tysbb", ORG, OFFICE, date("2026-05-01"), date("2026-05-31"), "工会经费"));
    }
}
