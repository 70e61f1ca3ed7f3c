/*
 * Shows the other-income ledger list and checks how one row is displayed: startdate becomes the
 * whole period as text, operatorno keeps its first three and last four characters with the rest
 * masked, and enddate stays a date.
 */
package kd.taxc.totf.formplugin.account;

import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import kd.bos.mvc.list.ListView;
import kd.taxc.totf.World;

import org.junit.jupiter.api.Test;

class OtherIncomeAccountListPluginTest {

    @Test
    void theListShowsThePeriodAndAMaskedOperatorNumber() {
        World.build();
        World.save("totf_otherincome_account", "startdate", date("2026-01-01"), "enddate", date("2026-03-31"), "operatorno", "110101199001011234");
        Map<String, Object> row = ListView.show("totf_otherincome_account").get(0);
        assertEquals("2026年01月01日-2026年03月31日", row.get("startdate"));
        assertEquals("110***********1234", row.get("operatorno"));
        assertEquals(date("2026-03-31"), row.get("enddate"));
    }
}
