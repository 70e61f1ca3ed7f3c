/*
 * Field listener for the multi-select zspm field. It fails with a tip while no item is chosen. On
 * each change it rewrites the cached id text from the full current selection.
 */
package kd.taxc.totf.formplugin.declare.listener;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.common.declare.listener.IControlListener;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

/**
 * 征收品目：至少选择一个，变更时缓存zspmids（以#连接的品目id）
 */
public class GhjfslisZspmListener implements IControlListener {

    @Override
    public String getControlKey() {
        return "zspm";
    }

    @Override
    public boolean isInvalidInput(IFormView view) {
        // Fails while the selection holds no item.
        if (EmptyCheckUtils.isEmpty(view.getModel().getValue("zspm"))) {
            view.showTipNotification(ResManager.loadKDString("请选择征收品目", "GhjfslisZspmListener_0", "taxc-totf"));
            return true;
        }
        return false;
    }

    @Override
    public void propertyChanged(IFormView view, PropertyChangedArgs e) {
        DynamicObjectCollection zspms = (DynamicObjectCollection) view.getModel().getValue("zspm");
        // Ids keep the selection's order. For example, items with ids 101 and 205 give "101#205",
        // and an empty selection gives an empty string.
        view.getPageCache().put("zspmids", zspms.stream().map(s -> s.getString("fbasedataid_id")).collect(Collectors.joining("#")));
    }
}
