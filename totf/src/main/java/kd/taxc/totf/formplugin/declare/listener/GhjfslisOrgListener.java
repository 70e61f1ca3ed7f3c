/*
 * Checks the org field of a declaration page. The tax main data service returns the org's
 * other-tax card. The org passes only when some card row's collectrate id is among the ids
 * ZspmEnum lists for the template type given at construction. Each failure shows a tip and returns
 * true.
 */
package kd.taxc.totf.formplugin.declare.listener;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.common.declare.listener.IControlListener;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.ZspmEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

/**
 * 税务组织：必须已选择，且其他税费卡片中有该模板类型的征收品目
 */
public class GhjfslisOrgListener implements IControlListener {
    /**
     * Decides which item ids count as declarable, so this one class can serve pages of different
     * templates.
     */
    private final String templateType;

    public GhjfslisOrgListener(String templateType) {
        this.templateType = templateType;
    }

    @Override
    public String getControlKey() {
        return "org";
    }

    @Override
    public boolean isInvalidInput(IFormView view) {
        DynamicObject org = (DynamicObject) view.getModel().getValue("org");
        if (org == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择税务组织", "GhjfslisOrgListener_0", "taxc-totf"));
            return true;
        }
        List<Long> zspmIds = ZspmEnum.getZspmIdsByTemplateType(templateType);
        // The query is for one org id, so only the first returned record is examined below.
        TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainQtsfByOrgId(Collections.singletonList(org.getLong("id")));
        // Three cases share one tip: an unsuccessful result, no card data, or no row whose
        // collectrate.id is in the template's list. A card holding only an item the template does
        // not list fails, even though the card exists.
        if (!result.isSuccess() || EmptyCheckUtils.isEmpty(result.getData()) || result.getData().get(0).getDynamicObjectCollection("qtsfentity")
                .stream().noneMatch(s -> zspmIds.contains(s.getLong("collectrate.id")))) {
            view.showTipNotification(ResManager.loadKDString("该税务组织的其他税费卡片没有可申报的征收品目", "GhjfslisOrgListener_1", "taxc-totf"));
            return true;
        }
        return false;
    }

    @Override
    public void propertyChanged(IFormView view, PropertyChangedArgs e) {
        // 申报页面自身缓存orgid
    }
}
