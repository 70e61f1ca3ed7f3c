/*
 * Opens the water-fund detail dialog for one summary ledger and checks how it loads, recalculates
 * and saves the detail rows found by serial number. setUp stores a summary with taxable 100, rate
 * 0.1, deduction 1 and prepaid 2. open() passes serial LS001, org 1, March 2026 and the id of the
 * summary.
 */
package kd.taxc.totf.formplugin.account;

import static kd.taxc.totf.World.assertAmount;
import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.totf.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WaterFundAccountDetailFormPluginTest {
    private DynamicObject summary;

    @BeforeEach
    void setUp() {
        World.build();
        summary = World.save("totf_water_fund", "org", World.org, "taxableitem", new BigDecimal("100"), "taxrate", new BigDecimal("0.1"),
                "deductionamount", new BigDecimal("1"), "bqyjse", new BigDecimal("2"));
    }

    FormView open() {
        Map<String, Object> params = new HashMap<>();
        params.put("serialno", "LS001");
        params.put("orgId", "1");
        params.put("startdate", "2026-03-01");
        params.put("enddate", "2026-03-31");
        params.put("pkid", summary.getLong("id"));
        return FormView.open("totf_wafund_detail_dialog", params);
    }

    @Test
    void theDialogShowsEditsAndSavesTheDetailWithItsSummary() {
        // The stored detail has an amount of 100 and an adjustment of −20, so the card shows a
        // total of 80; taxorg 1 is shown as the fixture org.
        World.save("totf_wafund_accunt_detail", "taxaccountserialno", "LS001", "prepaytype", "预缴", "taxorg", "1", "org", "1",
                "amount", new BigDecimal("100"), "adjustamount", new BigDecimal("-20"), "tzsm", "", "skssqq", date("2026-03-01"), "skssqz", date("2026-03-31"));
        FormView dialog = open();
        assertAmount("80", dialog.getModel().getValue("totalamount", 0));
        assertEquals(World.ORG, ((DynamicObject) dialog.getModel().getValue("taxorg", 0)).getLong("id"));
        dialog.getModel().setValue("adjustamount", -30, 0);
        assertAmount("70", dialog.getModel().getValue("totalamount", 0));
        // A cleared adjustment counts as 0, so the total goes back to 100.
        dialog.getModel().setValue("adjustamount", null, 0);
        assertAmount("100", dialog.getModel().getValue("totalamount", 0));
        dialog.getModel().setValue("adjustamount", -30, 0);

        // Saving with −30 stores a total of 70, closes the dialog and rewrites the summary.
        // Taxable becomes 70, payable 70 × 0.1 = 7.00, and still due 7 − 1 − 2 = 4.00.
        dialog.invokeOperation("save");
        assertTrue(dialog.isClosed());
        List<DynamicObject> details = DataStore.rows("totf_wafund_accunt_detail");
        assertEquals(1, details.size());
        assertAmount("-30", details.get(0).get("adjustamount"));
        assertAmount("70", details.get(0).get("totalamount"));
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(summary.getPkValue(), "totf_water_fund");
        assertAmount("70", stored.get("taxableitem"));
        assertEquals("7.00", stored.getBigDecimal("bqynse").toPlainString());
        assertEquals("4.00", stored.getBigDecimal("bqybtse").toPlainString());
    }

    @Test
    void withNoStoredDetailTheCardStaysEmptyAndSaveOnlyCloses() {
        // With no detail for LS001 the card has no rows, save stores nothing, and the summary
        // keeps its taxable 100.
        FormView dialog = open();
        assertTrue(dialog.getModel().getEntryEntity("entryentitycard").isEmpty());
        dialog.invokeOperation("save");
        assertTrue(dialog.isClosed());
        assertTrue(DataStore.rows("totf_wafund_accunt_detail").isEmpty());
        assertAmount("100", BusinessDataServiceHelper.loadSingle(summary.getPkValue(), "totf_water_fund").get("taxableitem"));
    }
}
