/*
 * Imports eight employment-fund rows through BatchImportPlugin.importData and checks which rows
 * are rejected, with which messages, and what is stored for the accepted ones. row() builds one
 * JSON row with the org, tax office and item given by number, the year 2025, and fixed counts,
 * ratio and prepaid amount. without() drops one key so that a field can be left out.
 */
package kd.taxc.totf.formplugin.account;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.orm.DataStore;
import kd.taxc.totf.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmploymentFundImportPluginTest {

    @BeforeEach
    void setUp() {
        World.build();
    }

    static JSONObject row(String org, String taxoffice, String zspm, String salary) {
        return JSONObject.parseObject("{'org':{'number':'" + org + "'},'taxoffice':{'number':'" + taxoffice + "'},"
                + "'zspm':{'number':'" + zspm + "'},'startdate':'2025-01-01','enddate':'2025-12-31','salary':'" + salary + "',"
                + "'staffnumber':'100','ratio':'0.015','disablednumber':'1','bqyjse':'0'}");
    }

    static JSONObject without(JSONObject row, String key) {
        row.remove(key);
        return row;
    }

    @Test
    void badRowsAreLoggedWithAllTheirMessagesAndGoodRowsSaved() {
        // TAX02 exists but is disabled; the third row uses it.
        World.save("bastax_taxorgan", "number", "TAX02", "enable", "0");
        ImportLogger logger = new ImportLogger();
        BatchImportPlugin.importData("totf_employment_fund", Arrays.asList(
                row("ORG01", "TAX01", "0085", "600000"),
                row("ORG99", "TAX99", "0101", "6,000.0.0"),
                row("ORG01", "TAX02", "0085", "600000"),
                row("ORG01", "TAX01", "0085", "1,200,000"),
                row("ORG01", "TAX01", "0085", "12a"),
                without(row("ORG01", "TAX01", "0085", "600000"), "org"),
                without(row("ORG01", "TAX01", "0085", "600000"), "staffnumber"),
                without(row("ORG01", "TAX01", "0085", "600000"), "salary")), logger);

        // Failures are keyed one above the row's place in the list, so key 2 is the second row. It
        // breaks four rules and gets all four messages, each ending in a newline.
        assertEquals("税务组织不符合要求，请检查税务组织是否存在、或是否有权限、或是否已审核、或是否已启用\n"
                + "税务机关不存在与税务基础服务-税务机关资料里，请检查录入的税务机关编码\n"
                + "征收品目不是残疾人就业保障金的征收品目\n"
                + "上年在职职工工资总额：格式不正确\n", logger.getFailed().get(2));
        assertEquals("税务机关为禁用状态\n", logger.getFailed().get(3));
        // The text 12a fails the salary format, as does 6,000.0.0; 1,200,000 with grouping commas
        // is accepted.
        assertEquals("上年在职职工工资总额：格式不正确\n", logger.getFailed().get(5));
        // A row without org fails, while the rows without staffnumber or salary are still saved,
        // giving 4 stored rows.
        assertEquals("税务组织不符合要求，请检查税务组织是否存在、或是否有权限、或是否已审核、或是否已启用\n", logger.getFailed().get(6));
        assertEquals(4, logger.getFailed().size());
        DynamicObject saved = DataStore.rows("totf_employment_fund").get(0);
        assertEquals(4, DataStore.rows("totf_employment_fund").size());
        // The stored rows are the accepted ones in import order. The row without salary gets 0.00,
        // 1,200,000 over 100 staff gives 12000.00, and 600000 over 100 gives 6000.00.
        assertEquals("0.00", DataStore.rows("totf_employment_fund").get(3).getBigDecimal("averagesalary").toPlainString());
        assertEquals("12000.00", DataStore.rows("totf_employment_fund").get(1).getBigDecimal("averagesalary").toPlainString());
        assertEquals("6000.00", saved.getBigDecimal("averagesalary").toPlainString());
        // ORG01 is resolved to the fixture org id, and the pay period is set to year.
        assertEquals(World.ORG, saved.getLong("org"));
        assertEquals("year", saved.get("payperiod"));
    }
}
