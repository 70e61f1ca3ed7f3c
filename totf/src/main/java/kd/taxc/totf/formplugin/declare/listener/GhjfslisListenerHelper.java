/*
 * Warns the user once for each selected item whose zero-declaration app parameter is on for the
 * chosen org, reading the parameter under app totf and the enum's parameter key.
 */
package kd.taxc.totf.formplugin.declare.listener;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.common.enums.ZspmEnum;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;

public class GhjfslisListenerHelper {

    /**
     * 已选征收品目开启零申报参数时提示
     */
    public static void showZeroDeclareTips(IFormView view, IDataModel model) {
        DynamicObject org = (DynamicObject) model.getValue("org");
        DynamicObjectCollection zspms = (DynamicObjectCollection) model.getValue("zspm");
        // There is nothing to check until both an org and the items are chosen.
        if (org == null || zspms == null) {
            return;
        }
        for (DynamicObject zspm : zspms) {
            // Each row holds the item id in fbasedataid_id. An id with no ZspmEnum entry is
            // skipped without reading any parameter.
            ZspmEnum zspmEnum = ZspmEnum.valueOfZspmId(zspm.getLong("fbasedataid_id"));
            if (zspmEnum != null && SystemParamUtil.getZeroDeclareParameter("totf", zspmEnum.getParamKey(), org.getLong("id"))) {
                // One tip per matching item, so two items with the parameter on give two tips.
                view.showTipNotification(String.format(ResManager.loadKDString("%s已开启零申报参数，将按零申报处理", "GhjfslisListenerHelper_0", "taxc-totf"), zspmEnum.getName()));
            }
        }
    }
}
