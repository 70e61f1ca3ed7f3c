/*
 * Field listener for declaredate. isInvalidInput shows a tip and returns true while the field is
 * empty. propertyChanged copies the field into the page cache as text formatted by
 * DateUtils.format.
 */
package kd.taxc.totf.formplugin.declare.listener;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.common.declare.listener.IControlListener;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * 申报日期：必须填写，变更时缓存declaredate
 */
public class GhjfslisSbrqListener implements IControlListener {

    @Override
    public String getControlKey() {
        return "declaredate";
    }

    @Override
    public boolean isInvalidInput(IFormView view) {
        // Only null counts as missing, so any filled date passes.
        if (view.getModel().getValue("declaredate") == null) {
            view.showTipNotification(ResManager.loadKDString("请先填写申报日期", "GhjfslisSbrqListener_0", "taxc-totf"));
            return true;
        }
        return false;
    }

    @Override
    public void propertyChanged(IFormView view, PropertyChangedArgs e) {
        // The date is formatted to text because the page cache stores strings. This also runs when
        // the field is cleared.
        view.getPageCache().put("declaredate", DateUtils.format((Date) view.getModel().getValue("declaredate")));
    }
}
