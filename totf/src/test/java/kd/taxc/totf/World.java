package kd.taxc.totf;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

import org.junit.jupiter.api.Assertions;

/**
 * A small world in the store: an org that is a tax main with an other-tax card, its tax office,
 * the items and deductions, and the user's permission on the employment fund.
 */
public final class World {
    public static final long ORG = 1L;
    public static final long OFFICE = 11L;
    public static final long USER = 7L;
    public static final long JM_ID1 = 1660876890359052288L;
    public static final long JM_ID2 = 1660876893370563584L;
    public static DynamicObject org;
    public static DynamicObject office;
    public static DynamicObject taxMain;

    private World() {
    }

    public static void build() {
        DataStore.clear();
        RequestContext.get().setOrgId(ORG);
        RequestContext.get().setCurrUserId(USER);
        org = save("bos_org", "id", ORG, "number", "ORG01", "name", "测试组织", "enable", "1");
        office = save("bastax_taxorgan", "id", OFFICE, "number", "TAX01", "enable", "1");
        item(ZspmConstant.ID_CJRJYBZJ_ZPSM, "0085", "残疾人就业保障金");
        item(ZspmConstant.ID_CZLJCLF_ZPSM, "0091", "城镇垃圾处理费");
        item(ZspmConstant.ID_DFSLJSJJ_ZPSM, "0101", "地方水利建设基金");
        item(ZspmConstant.ID_DWFHF_ZPSM, "0102", "堤围防护费");
        item(ZspmConstant.ID_GHJH_ZPSM, "0103", "工会经费");
        item(ZspmConstant.ID_GHCBJ_ZPSM, "0104", "工会筹备金");
        save("bastax_deduction", "id", JM_ID1, "number", "35013601");
        save("bastax_deduction", "id", JM_ID2, "number", "35049901");
        taxMain = save("tctb_tax_main", "number", "ORG01", "orgid", ORG, "taxorg", org, "taxoffice", office, "registertime", date("2020-01-01"));
        card(ZspmConstant.ID_CJRJYBZJ_ZPSM, null, "year", "2020-01-01");
        save("perm_userpermission", "user", USER, "org", ORG, "app", "totf", "entity", "totf_employment_fund", "permitem", "47150e89000000ac");
    }

    public static DynamicObject item(Long id, String number, String name) {
        return save("bastax_zspm", "id", id, "number", number, "name", name);
    }

    /** A row of the other-tax card, saved: the item, its sub-item or null, its payment period and start. */
    public static DynamicObject card(Long zspmId, DynamicObject collectitem, String taxperiod, String effectivestart) {
        DynamicObject row = taxMain.getDynamicObjectCollection("qtsfentity").addNew();
        row.set("collectrate", kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(zspmId, "bastax_zspm"));
        row.set("collectitem", collectitem);
        row.set("taxperiod", taxperiod);
        row.set("effectivestart", date(effectivestart));
        row.set("amountrate", new BigDecimal("0.5"));
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        return row;
    }

    /** Saves a record of the entity with the given property, value pairs. */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /** What the declaration engine hands a fetch plug-in: the org and the extend params as key, value pairs. */
    public static BussinessParamsVo params(String orgId, Object... values) {
        BussinessParamsVo vo = new BussinessParamsVo();
        vo.setOrgId(orgId);
        for (int i = 0; i < values.length; i += 2) {
            vo.getExtendParams().put((String) values[i], values[i + 1]);
        }
        return vo;
    }

    /** The ledger rows tied to the declaration, as entity:id. */
    public static java.util.List<String> sources(long sbbid) {
        return DataStore.rows(SourceOperateHelper.SOURCE_MAPPING).stream().filter(m -> m.getLong("sbbid") == sbbid)
                .map(m -> m.getString("entity") + ":" + m.getLong("sourceid")).sorted().collect(java.util.stream.Collectors.toList());
    }

    public static void assertAmount(String expected, Object actual) {
        Assertions.assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(String.valueOf(actual))), expected + " <> " + actual);
    }

    public static Date date(String text) {
        return DateUtils.stringToDate(text);
    }
}
