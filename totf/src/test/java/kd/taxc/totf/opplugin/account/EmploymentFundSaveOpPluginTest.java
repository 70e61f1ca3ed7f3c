/*
 * Drives the save operation of the totf_employment_fund ledger, once from the form and once
 * directly through OperationServiceHelper. The first test checks the amounts computed on save and
 * that a failed save keeps the stored row. The second feeds records that break one check each:
 * org, office, item, period range, payment period and card entry. Each must be refused with its
 * own message. record builds a base record for the fixtures, and failure saves it, requires the
 * table to stay empty and returns the joined messages.
 */
package kd.taxc.totf.opplugin.account;

import static kd.taxc.totf.World.date;
import static kd.taxc.totf.World.assertAmount;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.totf.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmploymentFundSaveOpPluginTest {

    @BeforeEach
    void setUp() {
        World.build();
    }

    /**
     * The base record has office, item and a period but no org, so each check is reached by
     * overriding one field.
     */
    static DynamicObject record(String start, String end) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType("totf_employment_fund"));
        record.set("taxoffice", World.office);
        record.set("zspm", BusinessDataServiceHelper.loadSingle(ZspmConstant.ID_CJRJYBZJ_ZPSM, "bastax_zspm"));
        record.set("startdate", date(start));
        record.set("enddate", date(end));
        return record;
    }

    static String failure(DynamicObject record) {
        OperationResult result = OperationServiceHelper.executeOperate("save", "totf_employment_fund", new DynamicObject[]{record});
        // Every record passed here must be refused outright, so the table must stay empty.
        assertTrue(DataStore.rows("totf_employment_fund").isEmpty());
        // The messages are joined with no separator, so each assertion compares the exact message.
        return String.join("", result.getMessages());
    }

    @Test
    void savingFromTheFormComputesTheAmounts() {
        FormView form = FormView.open("totf_employment_fund", Collections.emptyMap());
        form.getModel().setValue("zspm", ZspmConstant.ID_CJRJYBZJ_ZPSM);
        form.getModel().setValue("startdate", "2025-01-01");
        form.getModel().setValue("enddate", "2025-12-31");
        // The numbers fit average 600000 / 100 = 6000 and due (100 × 0.015 − 1) × 6000 = 0.5 ×
        // 6000 = 3000. Half of that, 1500, is deducted, which leaves 1500 payable.
        form.getModel().setValue("salary", "600000");
        form.getModel().setValue("ratio", "0.015");
        form.getModel().setValue("staffnumber", 100);
        form.getModel().setValue("disablednumber", 1);
        assertTrue(form.invokeOperation("save").isSuccess());
        DynamicObject saved = DataStore.rows("totf_employment_fund").get(0);
        assertEquals("6000.00", saved.getBigDecimal("averagesalary").toPlainString());
        assertAmount("3000", saved.get("bqynse"));
        assertEquals("35013601", saved.getString("taxdeduction.number"));
        assertAmount("1500", saved.get("deductionamount"));
        assertAmount("1500", saved.get("bqybtse"));
        assertEquals("year", saved.get("payperiod"));
        // With no disabled staff the due amount is 1.5 × 6000 = 9000, nothing is deducted and 9000
        // is payable.
        saved.set("disablednumber", 0);
        assertTrue(OperationServiceHelper.executeOperate("save", "totf_employment_fund", new DynamicObject[]{saved}).isSuccess());
        assertAmount("0", DataStore.rows("totf_employment_fund").get(0).get("deductionamount"));
        assertAmount("9000", DataStore.rows("totf_employment_fund").get(0).get("bqybtse"));
        // The form still holds disablednumber 1, so a 800 due amount gives a 400 deduction, half
        // again.
        form.getModel().setValue("bqynse", new BigDecimal("800"));
        assertAmount("400", form.getModel().getValue("deductionamount"));
        // A half-year period is refused against the yearly payment period, and the stored row
        // keeps its 2025-12-31 end.
        form.getModel().setValue("enddate", "2025-06-30");
        assertFalse(form.invokeOperation("save").isSuccess());
        assertEquals(date("2025-12-31"), DataStore.rows("totf_employment_fund").get(0).getDate("enddate"));
    }

    @Test
    void eachCheckStopsAWrongRecordWithItsOwnMessage() {
        // Org 2 exists but is not set up in the fixtures, so it fails the org check, as does no
        // org.
        DynamicObject other = World.save("bos_org", "id", 2L, "number", "ORG02", "enable", "1");
        DynamicObject record = record("2025-01-01", "2025-12-31");
        record.set("org", other);
        assertEquals("税务组织不符合要求，请检查税务组织是否存在、或是否有权限、或是否已审核、或是否已启用", failure(record));
        record.set("org", null);
        assertEquals("税务组织不符合要求，请检查税务组织是否存在、或是否有权限、或是否已审核、或是否已启用", failure(record));
        // Clearing the permission rows makes even the base record fail the org check; World.build
        // restores the fixtures afterwards.
        DataStore.rows("perm_userpermission").clear();
        assertEquals("税务组织不符合要求，请检查税务组织是否存在、或是否有权限、或是否已审核、或是否已启用", failure(record("2025-01-01", "2025-12-31")));
        World.build();

        record = record("2025-01-01", "2025-12-31");
        // A bos_org row is not a tax office from the tax-organ data.
        record.set("taxoffice", World.save("bos_org", "number", "TAX99"));
        assertEquals("税务机关不存在与税务基础服务-税务机关资料里，请检查录入的税务机关编码", failure(record));
        record = record("2025-01-01", "2025-12-31");
        record.set("zspm", BusinessDataServiceHelper.loadSingle(ZspmConstant.ID_GHJH_ZPSM, "bastax_zspm"));
        assertEquals("征收品目不是残疾人就业保障金的征收品目", failure(record));
        record.set("zspm", null);
        assertEquals("征收品目不是残疾人就业保障金的征收品目", failure(record));
        // A 2019 period lies before the card's validity range, and a half year breaks the payment
        // period.
        assertEquals("【税（费）款所属期起】【税（费）款所属期止】的范围不符合要求，此范围必须被包含与其他税费卡片该征收品目的有效期起止范围内",
                failure(record("2019-01-01", "2019-12-31")));
        assertEquals("税（费）款所属期起止范围不符合缴纳期限，请检查其他税费卡片该组织残疾人就业保障金的缴纳期限",
                failure(record("2025-01-01", "2025-06-30")));
        // Once the card has no entries, the item itself is reported missing from it.
        World.taxMain.getDynamicObjectCollection("qtsfentity").clear();
        SaveServiceHelper.save(new DynamicObject[]{World.taxMain});
        assertEquals("”残疾人就业保障金“不存在于”其他税费卡“片，请进入该税务组织的”其他税费“卡片进行维护。", failure(record("2025-01-01", "2025-12-31")));
    }
}
