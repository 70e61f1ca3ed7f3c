/*
 * On open, one entry row is added for each totf_tysb_declare_main id found in the sbbids custom
 * param. A return value holding only changetype is set at once, so closing the form without a
 * button still hands changetype back to the parent. The newsbb button replaces it with one keyed
 * newsbb. btnok adds key btnok and the current row's declaration as a ListSelectedRow under
 * "data". Both buttons then close the form.
 */
package kd.taxc.totf.formplugin.declare;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Declaration picker (totf_tysb_selectsbb): lists the declarations whose ids are in "sbbids" and
 * returns "newsbb", or "btnok" with the chosen one, together with the "changetype" it was given.
 */
public class TotfTysbSelectSbbPlugin extends AbstractFormPlugin {
    private static final String ENTRYENTITY = "entryentity";

    @Override
    @SuppressWarnings("unchecked")
    public void afterCreateNewData(EventObject e) {
        // The id list comes from the opener, and ids with no stored declaration get no row.
        List<Long> sbbids = (List<Long>) this.getView().getFormShowParameter().getCustomParam("sbbids");
        DynamicObjectCollection query = QueryServiceHelper.query("totf_tysb_declare_main", "id", new QFilter[]{new QFilter("id", "in", sbbids)});
        for (DynamicObject object : query) {
            // createNewEntryRow returns the new row's index, and that index tells setValue which
            // row's sbb field to fill with the id.
            this.getModel().setValue("sbb", object.getLong("id"), this.getModel().createNewEntryRow(ENTRYENTITY));
        }
        // 直接关闭时不带key返回
        this.getView().returnDataToParent(returnData(null));
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("newsbb".equals(key)) {
            this.getView().returnDataToParent(returnData(key));
            this.getView().close();
        } else if ("btnok".equals(key)) {
            DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTRYENTITY);
            // With no rows, a tip is shown and the form stays open, and the return value set on
            // open stays in place.
            if (rows.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择申报表。", "TotfTysbSelectSbbPlugin_0", "taxc-totf"));
                return;
            }
            // The current row index picks the declaration returned. sbb is read back as a record
            // so that its primary key can be taken.
            DynamicObject sbb = rows.get(this.getModel().getEntryCurrentRowIndex(ENTRYENTITY)).getDynamicObject("sbb");
            Map<String, Object> returnData = returnData(key);
            returnData.put("data", new ListSelectedRow(sbb.getPkValue()));
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    /**
     * The key is left out when null, so the parent can tell a plain close (no key) from a button
     * press. changetype goes back exactly as it came in.
     */
    private Map<String, Object> returnData(String key) {
        Map<String, Object> returnData = new HashMap<>(4);
        if (key != null) {
            returnData.put("key", key);
        }
        returnData.put("changetype", this.getView().getFormShowParameter().getCustomParam("changetype"));
        return returnData;
    }
}
