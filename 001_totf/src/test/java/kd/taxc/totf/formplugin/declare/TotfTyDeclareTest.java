package kd.taxc.totf.formplugin.declare;

import static kd.taxc.totf.World.date;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.totf.World;

import org.junit.jupiter.api.Test;

class TotfTyDeclareTest {

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(IPageCache pageCache) {
        DeclareRequestModel model = new DeclareRequestModel("qtsf_fsstysbb", 99L, "SBB1", "1", true);
        String json = TotfTyDeclare.setZspmMessage(model, String.valueOf(ZspmConstant.ID_CZLJCLF_ZPSM), "1", World.OFFICE, date("2026-04-15"), pageCache);
        assertEquals(json, model.getBusinessValue("zspm"));
        return (List<Map<String, Object>>) (List<?>) JSON.parseArray(json);
    }

    static List<Object> zszm(List<Map<String, Object>> rows) {
        return rows.stream().map(r -> r.get("totf_sjfzsf_dtb#zszm")).collect(Collectors.toList());
    }

    @Test
    void constructionFeeRowsComeFromTheLedgerOrOneBlankRowPerSubItem() {
        World.build();
        DynamicObject household = World.save("tpo_tysbsf_bizdef_entry", "id", 501L, "projectname", "生活垃圾处理费");
        DynamicObject building = World.save("tpo_tysbsf_bizdef_entry", "id", 502L, "projectname", "建筑垃圾处置费");
        World.card(ZspmConstant.ID_CZLJCLF_ZPSM, household, "month", "2020-01-01");
        World.card(ZspmConstant.ID_CZLJCLF_ZPSM, building, "month", "2020-01-01");
        IPageCache pageCache = FormView.open("totf_qtsf_tysb_declare", Collections.emptyMap()).getPageCache();

        assertEquals(Arrays.asList("生活垃圾处理费", "建筑垃圾处置费"), zszm(rows(pageCache)));
        assertEquals("[501,502]", pageCache.get("zszmList"));

        World.save("totf_jsxzsyxsf_account", "org", World.org, "taxoffice", World.office, "zszm", 501L, "startdate", date("2026-03-01"),
                "enddate", date("2026-03-31"), "sbbid", 0L, "taxableitem", new BigDecimal("40"), "remark", "备注");
        List<Map<String, Object>> rows = rows(pageCache);
        assertEquals(Collections.singletonList("生活垃圾处理费"), zszm(rows));
        assertEquals("501", rows.get(0).get("zszmId"));
        assertEquals(40, rows.get(0).get("totf_sjfzsf_dtb#yjfjs"));
        assertEquals("2026-03-01", pageCache.get("0091start"));
        assertEquals(1, DataStore.rows("tctb_declare_source").size());
    }
}
