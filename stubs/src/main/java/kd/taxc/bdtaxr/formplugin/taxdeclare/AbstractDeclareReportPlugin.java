// Stand-in for the tax library: the base of a declaration page and the engine that fills its rows.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.declare.listener.IControlListener;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractDynamicListBasePlugin;
import kd.taxc.bdtaxr.common.vo.BussinessParamsVo;

public abstract class AbstractDeclareReportPlugin extends AbstractFormPlugin {
    private List<IControlListener> controlListeners = new ArrayList<>();

    public void setControlListeners(List<IControlListener> controlListeners) {
        this.controlListeners = controlListeners;
    }

    public abstract String getTemplateType();

    public boolean initModelValue(boolean orgChange, String orgId) {
        return false;
    }

    protected void setRequestModel(DeclareRequestModel requestModel) {
    }

    protected DynamicObject queryNsrxx(String orgId, String templateType, String startdate, String enddate) {
        return null;
    }

    protected void doInLoadFromHyperLinkClick(DynamicObject nsrxx) {
    }

    public void afterPropertyChanged(PropertyChangedArgs args, String changetype) {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        String orgId = cacheOrgId();
        initModelValue(false, orgId);
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        if (params.get("sbbid") != null) {
            getPageCache().put("sbbid", params.get("sbbid").toString());
            DynamicObject nsrxx = queryNsrxx(orgId, getTemplateType(), (String) params.get("skssqq"), (String) params.get("skssqz"));
            if (nsrxx != null) {
                doInLoadFromHyperLinkClick(nsrxx);
                showInnerPage(false, "read");
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        boolean orgChange = "org".equals(key);
        if (orgChange) {
            // A chosen org resets the header as it does when the page opens, without change events of its own.
            String orgId = cacheOrgId();
            if (orgId != null) {
                getModel().beginInit();
                initModelValue(true, orgId);
                getModel().endInit();
            }
        }
        boolean watched = false;
        for (IControlListener listener : controlListeners) {
            if (key.equals(listener.getControlKey())) {
                listener.propertyChanged(getView(), e);
                watched = true;
            }
        }
        if (watched && !orgChange) {
            afterPropertyChanged(e, "propertyChanged");
        }
    }

    /** Keeps the id of the org field, or null when it is empty, as "orgid" in the page cache. */
    private String cacheOrgId() {
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        String orgId = org == null ? null : org.getString("id");
        getPageCache().put("orgid", orgId);
        return orgId;
    }

    /** Asks every listener but the named ones to check its field; true at the first that fails. */
    protected boolean isInvalidInput(String... listenerClassNames) {
        List<String> skipped = Arrays.asList(listenerClassNames);
        for (IControlListener listener : controlListeners) {
            if (!skipped.contains(listener.getClass().getName()) && listener.isInvalidInput(getView())) {
                return true;
            }
        }
        return false;
    }

    /** Builds the request, lets the page fill it, then fetches each dynamic table and shows the rows. */
    protected void showInnerPage(boolean refresh, String operation) {
        getPageCache().put("operation", operation);
        String sbbid = getPageCache().get("sbbid");
        DeclareRequestModel model = new DeclareRequestModel(getTemplateType(), sbbid == null ? null : Long.valueOf(sbbid),
                getPageCache().get("sbbbillno"), getPageCache().get("orgid"), refresh);
        setRequestModel(model);
        Object templateId = getView().getFormShowParameter().getCustomParam("templateId");
        if (templateId != null) {
            model.getExtendParams().put("templateId", templateId);
        }
        FormShowParameter page = new FormShowParameter();
        page.setFormId(getTemplateType());
        page.getCustomParams().put("operation", operation);
        page.getCustomParams().putAll(fillTemplate(model));
        getView().showForm(page);
    }

    /**
     * The declaration engine, also for a request without a page of this module: each dynamic table
     * that the template's metadata registers, to the rows its fetch plug-in returns for the org
     * and, as extend params, the business values, the extend params and "sbbid".
     */
    public static Map<String, Object> fillTemplate(DeclareRequestModel model) {
        Map<String, Object> extendParams = new HashMap<>(model.getBusinessValues());
        extendParams.putAll(model.getExtendParams());
        extendParams.put("sbbid", model.getId());
        BussinessParamsVo vo = new BussinessParamsVo();
        vo.setOrgId(model.getOrgId());
        vo.setExtendParams(extendParams);
        Map<String, Object> tables = new HashMap<>();
        EntityMetadataCache.getDataEntityType(model.getTemplateType()).getMetaByPrefix("dynamictables.").forEach((table, plugin) ->
                tables.put(table, ((AbstractDynamicListBasePlugin) TypesContainer.createInstance(plugin)).query(vo)));
        return tables;
    }

    protected void openDeclarePage(boolean refresh) {
        showInnerPage(refresh, getPageCache().get("operation"));
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("bar_reset".equals(evt.getItemKey())) {
            getView().showConfirm("重置将重新取数，是否继续？", "bar_reset");
        } else if ("bar_close".equals(evt.getItemKey())) {
            getView().close();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        if ("bar_reset".equals(e.getCallBackId()) && e.getResult() == MessageBoxResult.Yes) {
            openDeclarePage(true);
        }
    }
}
