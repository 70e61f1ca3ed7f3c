// Stand-in for the tax library: answers from the tax main records (tctb_tax_main) in the store.
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {
    private static final String TAX_MAIN = "tctb_tax_main";
    private static final String NOT_TAX_MAIN = "该组织不是税务主体。";

    public static TaxResult<DynamicObject> queryTaxcMainByOrgId(Long orgId) {
        DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(TAX_MAIN, new QFilter[]{new QFilter("orgid", "=", orgId)});
        return taxMain == null ? TaxResult.fail(NOT_TAX_MAIN) : TaxResult.success(taxMain);
    }

    public static TaxResult<Boolean> isTaxcMainByOrgId(Long orgId) {
        return queryTaxcMainByOrgId(orgId).isSuccess() ? TaxResult.success(true) : TaxResult.fail(NOT_TAX_MAIN);
    }

    public static TaxResult<Boolean> isTaxcMainByOrgNum(String orgNumber) {
        DynamicObject taxMain = BusinessDataServiceHelper.loadSingle(TAX_MAIN, new QFilter[]{new QFilter("number", "=", orgNumber)});
        return taxMain == null ? TaxResult.fail(NOT_TAX_MAIN) : TaxResult.success(true);
    }

    /** The tax office of each org that is a tax main and has one. */
    public static TaxResult<List<Long>> queryTaxOfficeIdByOrgId(List<Long> orgIds) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject taxMain : queryTaxcMainQtsfByOrgId(orgIds).getData()) {
            if (taxMain.getLong("taxoffice.id") != 0L) {
                ids.add(taxMain.getLong("taxoffice.id"));
            }
        }
        return TaxResult.success(ids);
    }

    /** The tax main records of the orgs, with their other-tax cards (qtsfentity). */
    public static TaxResult<List<DynamicObject>> queryTaxcMainQtsfByOrgId(List<Long> orgIds) {
        List<DynamicObject> found = new ArrayList<>();
        QFilter filter = new QFilter("orgid", "in", orgIds);
        DataStore.rows(TAX_MAIN).stream().filter(filter::test).map(DataStore::copy).forEach(found::add);
        return TaxResult.success(found);
    }

    /** The other-tax card counts as enabled when it has rows. */
    public static TaxResult<Boolean> isTaxcMainQtsfEnableByOrgId(Long orgId) {
        TaxResult<DynamicObject> taxMain = queryTaxcMainByOrgId(orgId);
        return taxMain.isSuccess() ? TaxResult.success(!taxMain.getData().getDynamicObjectCollection("qtsfentity").isEmpty())
                : TaxResult.fail(taxMain.getMessage());
    }
}
