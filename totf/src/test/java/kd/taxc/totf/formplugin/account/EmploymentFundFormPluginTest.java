/*
 * Opens the employment-fund form through FormView and checks what its plugin does on opening and
 * as values change. enter() sets a payable amount of 1000, a ratio and the staff and disabled
 * counts. deduction() reads the number of the chosen taxdeduction, or null when none is chosen,
 * and offered() lists the numbers the taxdeduction pick list shows. The cases trace how these
 * inputs choose a deduction code, its amount and the pick list.
 */
package kd.taxc.totf.formplugin.account;

import static kd.taxc.totf.World.assertAmount;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.totf.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmploymentFundFormPluginTest {

    @BeforeEach
    void setUp() {
        World.build();
    }

    /** Opens the form, enters a payable amount of 1000 and the head counts; answers the deduction amount. */
    static FormView enter(String ratio, int staff, int disabled) {
        FormView form = FormView.open("totf_employment_fund", Collections.emptyMap());
        form.getModel().setValue("bqynse", 1000);
        form.getModel().setValue("ratio", ratio);
        form.getModel().setValue("staffnumber", staff);
        form.getModel().setValue("disablednumber", disabled);
        return form;
    }

    static String deduction(FormView form) {
        DynamicObject taxdeduction = (DynamicObject) form.getModel().getValue("taxdeduction");
        return taxdeduction == null ? null : taxdeduction.getString("number");
    }

    static List<String> offered(FormView form) {
        return form.showF7("taxdeduction").stream().map(d -> d.getString("number")).collect(Collectors.toList());
    }

    @Test
    void openingDefaultsTheTaxOfficeAndThisMonthOrClearsAnOrgThatIsNotATaxMain() {
        FormView form = FormView.open("totf_employment_fund", Collections.emptyMap());
        assertEquals(World.ORG, ((DynamicObject) form.getModel().getValue("org")).getLong("id"));
        assertEquals(World.OFFICE, ((DynamicObject) form.getModel().getValue("taxoffice")).getLong("id"));
        // The start and end dates default to the first and last day of the current month.
        assertEquals(DateUtils.getFirstDateOfMonth(new Date()), form.getModel().getValue("startdate"));
        assertEquals(DateUtils.getLastDateOfMonth(new Date()), form.getModel().getValue("enddate"));

        // Org 2 is enabled but has no tax main; opening the form as org 2 leaves org and startdate
        // empty.
        World.save("bos_org", "id", 2L, "number", "ORG02", "enable", "1");
        RequestContext.get().setOrgId(2L);
        FormView other = FormView.open("totf_employment_fund", Collections.emptyMap());
        assertNull(other.getModel().getValue("org"));
        assertNull(other.getModel().getValue("startdate"));
    }

    @Test
    void headCountsChooseTheDeductionItsAmountAndWhatThePickListOffers() {
        // Staff times ratio is 0.3 here, 1.5 for 100 staff and 4.5 for 300. With 20 staff and no
        // disabled employee, the code is 35049901 and the whole 1000 is deducted.
        FormView small = enter("0.015", 20, 0);
        assertEquals("35049901", deduction(small));
        assertAmount("1000", small.getModel().getValue("deductionamount"));
        assertEquals(Collections.singletonList("35049901"), offered(small));

        // 100 staff with 1 disabled picks 35013601 with 500, and the pick list offers only that
        // code.
        FormView half = enter("0.015", 100, 1);
        assertEquals("35013601", deduction(half));
        assertAmount("500", half.getModel().getValue("deductionamount"));
        assertEquals(Collections.singletonList("35013601"), offered(half));
        // Changing only staffnumber to 300 recomputes the amount to 900 on the open form.
        half.getModel().setValue("staffnumber", 300);
        assertAmount("900", half.getModel().getValue("deductionamount"));

        FormView most = enter("0.015", 300, 1);
        assertEquals("35013601", deduction(most));
        assertAmount("900", most.getModel().getValue("deductionamount"));

        // 100 staff with 0 or 2 disabled gives no code, an amount of 0 and an empty pick list.
        FormView none = enter("0.015", 100, 0);
        assertNull(deduction(none));
        assertAmount("0", none.getModel().getValue("deductionamount"));
        assertEquals(Collections.emptyList(), offered(none));
        FormView enough = enter("0.015", 100, 2);
        assertNull(deduction(enough));
        assertEquals(Collections.emptyList(), offered(enough));
        // At 0.017 with 200 staff the product is 3.4; 3 disabled still gives no deduction.
        FormView rounded = enter("0.017", 200, 3);
        assertNull(deduction(rounded));
        assertAmount("0", rounded.getModel().getValue("deductionamount"));
        assertEquals(Collections.emptyList(), offered(rounded));
    }
}
