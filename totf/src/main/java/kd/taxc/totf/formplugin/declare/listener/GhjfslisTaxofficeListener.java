/*
 * Field listener for taxoffice. An empty field fails with a tip. Each change writes the office id,
 * or null when cleared, into the page cache under taxauthority rather than under the field's own
 * key.
 */
package kd.taxc.totf.formplugin.declare.listener;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.common.declare.listener.IControlListener;

/**
 * 税务机关：必须填写，变更时缓存taxauthority
 */
public class GhjfslisTaxofficeListener implements IControlListener {

    @Override
    public String getControlKey() {
        return "taxoffice";
    }

    @Override
    public boolean isInvalidInput(IFormView view) {
        // Only null counts as missing, so any selected office passes.
        if (view.getModel().getValue("taxoffice") == null) {
            view.showTipNotification(ResManager.loadKDString("请先填写税务机关", "GhjfslisTaxofficeListener_0", "taxc-totf"));
            return true;
        }
        return false;
    }

    @Override
    public void propertyChanged(IFormView view, PropertyChangedArgs e) {
        DynamicObject taxoffice = (DynamicObject) view.getModel().getValue("taxoffice");
        // Clearing the field stores null, so the id of a removed office does not stay in the
        // cache.
        view.getPageCache().put("taxauthority", taxoffice == null ? null : taxoffice.getString("id"));
    }
}
