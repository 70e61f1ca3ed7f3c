/*
 * Saves rows of the totf_jsxzsyxsf_account ledger and checks which rows the save operation
 * accepts. setUp makes two zszm entries and puts the fee item on the card with the household entry
 * and a monthly period. save builds a row, runs the operation and checks that exactly one row was
 * stored when no message came back and none otherwise. One test saves valid rows, and the other
 * hits each check with its own message.
 */
package kd.taxc.totf.opplugin.account;

import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.totf.World;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FssTysbAccountSaveOpPluginTest {
    private DynamicObject household;
    private DynamicObject building;

    @BeforeEach
    void setUp() {
        World.build();
        household = World.save("tpo_tysbsf_bizdef_entry", "id", 501L, "projectname", "生活垃圾处理费");
        building = World.save("tpo_tysbsf_bizdef_entry", "id", 502L, "projectname", "建筑垃圾处置费");
        World.card(ZspmConstant.ID_CZLJCLF_ZPSM, household, "month", "2020-01-01");
    }

    /** Saves a ledger row; answers the messages of the save, "" when it was saved. */
    static String save(Long zspm, DynamicObject zszm, String start, String end) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("totf_jsxzsyxsf_account"));
        row.set("zspm", BusinessDataServiceHelper.loadSingle(zspm, "bastax_zspm"));
        row.set("zszm", zszm);
        row.set("startdate", date(start));
        row.set("enddate", date(end));
        int before = DataStore.rows("totf_jsxzsyxsf_account").size();
        String messages = String.join("", OperationServiceHelper.executeOperate("save", "totf_jsxzsyxsf_account", new DynamicObject[]{row}).getMessages());
        // Ties an empty message to exactly one new row and any message to no new row.
        assertEquals(before + (messages.isEmpty() ? 1 : 0), DataStore.rows("totf_jsxzsyxsf_account").size());
        return messages;
    }

    @Test
    void aRowOfACardItemAndItsPeriodIsSaved() {
        assertEquals("", save(ZspmConstant.ID_CZLJCLF_ZPSM, household, "2025-03-01", "2025-03-31"));
        // A second card entry with no zszm and a "season" period lets a quarter row without zszm
        // be saved.
        World.card(ZspmConstant.ID_CZLJCLF_ZPSM, null, "season", "2020-01-01");
        assertEquals("", save(ZspmConstant.ID_CZLJCLF_ZPSM, null, "2025-01-01", "2025-03-31"));
    }

    @Test
    void eachCheckStopsAWrongRowWithItsOwnMessage() {
        Long fee = ZspmConstant.ID_CZLJCLF_ZPSM;
        // The wrong item is refused, and so are the building entry and null, neither of which is
        // on the card beside household.
        assertEquals("此征收项目不是建设行政事业性收费收入。", save(ZspmConstant.ID_GHJH_ZPSM, household, "2025-03-01", "2025-03-31"));
        assertEquals("征收子目不存在于其他税费卡片。", save(fee, building, "2025-03-01", "2025-03-31"));
        assertEquals("征收子目不存在于其他税费卡片。", save(fee, null, "2025-03-01", "2025-03-31"));
        // A 2019 period is outside the card's validity, and a quarter breaks the household entry's
        // monthly period.
        assertEquals("此税（费）款所属期不符合要求。", save(fee, household, "2019-03-01", "2019-03-31"));
        assertEquals("征收品目的费款所属期不符合缴纳期限的要求。", save(fee, household, "2025-01-01", "2025-03-31"));
        // After a season entry is added, a single month is refused for the null zszm.
        World.card(fee, null, "season", "2020-01-01");
        assertEquals("此税（费）款所属期不符合要求。", save(fee, null, "2019-01-01", "2019-03-31"));
        assertEquals("征收品目的费款所属期不符合缴纳期限的要求。", save(fee, null, "2025-03-01", "2025-03-31"));
        // Removing the fee's card entries, and then every tax main row, both end in the
        // no-matching-item message.
        World.taxMain.getDynamicObjectCollection("qtsfentity").removeIf(s -> fee.equals(s.getLong("collectrate.id")));
        SaveServiceHelper.save(new DynamicObject[]{World.taxMain});
        assertEquals("符合条件的征收品目不存在。", save(fee, household, "2025-03-01", "2025-03-31"));
        DataStore.rows("tctb_tax_main").clear();
        assertEquals("符合条件的征收品目不存在。", save(fee, household, "2025-03-01", "2025-03-31"));
    }
}
