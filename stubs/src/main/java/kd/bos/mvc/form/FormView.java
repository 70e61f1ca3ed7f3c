// Stand-in for the host platform: opens a form and runs its plug-ins; records what a user sees.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final DynamicObjectType type;
    private final DataModel model;
    /**
     * Values kept here stay in this one view's map and go when the view is dropped, unlike the
     * platform's page cache, which keeps them for the page across requests.
     */
    private final IPageCache pageCache = new IPageCache() {
        private final Map<String, String> cache = new HashMap<>();

        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }

        public void remove(String key) {
            cache.remove(key);
        }
    };
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private String confirmCallBackId;
    private Object returnData;
    private boolean closed;

    private FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
        this.model = new DataModel(this, type);
    }

    /** Host side: opens a form by id with its custom params, as a user opens it. */
    public static FormView open(String formId, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getCustomParams().putAll(customParams);
        return open(parameter);
    }

    private static FormView open(FormShowParameter parameter) {
        FormView view = new FormView(parameter);
        for (String plugin : view.type.getPlugins("form")) {
            AbstractFormPlugin instance = TypesContainer.createInstance(plugin);
            instance.setView(view);
            view.plugins.add(instance);
        }
        view.plugins.forEach(p -> p.registerListener(new EventObject(view)));
        view.model.beginInit();
        view.plugins.forEach(p -> p.afterCreateNewData(new EventObject(view.model)));
        view.model.endInit();
        return view;
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    /** Host side: a toolbar item clicked. */
    public void click(String itemKey) {
        // Every plug-in hears each click here, unlike the platform, where a plug-in hears toolbar
        // clicks only after it adds itself as an item click listener of that toolbar.
        plugins.forEach(p -> p.itemClick(new ItemClickEvent(this, itemKey)));
    }

    /** Host side: runs an operation of the form's metadata; null when a plug-in cancels it. */
    public OperationResult invokeOperation(String operateKey) {
        boolean donothing = "donothing".equals(type.getMeta("operations." + operateKey));
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(donothing ? new Donothing(operateKey) : new FormOperate(operateKey));
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(args);
        }
        if (args.isCancel()) {
            return null;
        }
        if (donothing) {
            return new OperationResult();
        }
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, type.getName(), new DynamicObject[]{model.getDataEntity()});
        if (result.isSuccess()) {
            // The form shows the record as it was saved.
            DynamicObject saved = BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), type.getName());
            model.getDataEntity().getDataStorage().clear();
            model.getDataEntity().getDataStorage().putAll(saved.getDataStorage());
        }
        // No afterDoOperation reaches the plug-ins here, unlike the platform, which tells the
        // form's plug-ins once an operation has run.
        return result;
    }

    /** Host side: the rows a basedata field's pick list offers. */
    public List<DynamicObject> showF7(String key) {
        return ((BasedataEdit) getControl(key)).showF7();
    }

    /** Host side: the user answers the confirmation shown last. */
    public void answerConfirm(MessageBoxResult result) {
        plugins.forEach(p -> p.confirmCallBack(new MessageBoxClosedEvent(this, confirmCallBackId, result)));
    }

    public List<String> getTips() {
        return tips;
    }

    /** The last form of that id that this form showed, or null. */
    public FormView getShownForm(String formId) {
        FormView found = null;
        for (FormView shown : shownForms) {
            found = formId.equals(shown.parameter.getFormId()) ? shown : found;
        }
        return found;
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public Control getControl(String key) {
        return controls.computeIfAbsent(key, k -> {
            String fieldType = type.getFieldType(k);
            return fieldType != null && fieldType.contains("basedata:")
                    ? new BasedataEdit(k, fieldType.substring(fieldType.indexOf(':') + 1)) : new Control(k);
        });
    }

    @Override
    public void showTipNotification(String message) {
        // The message is only recorded for getTips, unlike the platform, which shows it to the
        // user on the page.
        tips.add(message);
    }

    @Override
    public void showConfirm(String message, String callBackId) {
        // The message joins the tips and only the last callback id is kept, unlike the platform,
        // which shows a dialog whose answer comes back under that dialog's own callback id.
        tips.add(message);
        confirmCallBackId = callBackId;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        // Only recorded for isEnabled here; nothing on a page is locked, as the platform would do.
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /**
     * Does nothing in this stub, which has no page to refresh, unlike the platform, which sends
     * the control's current value to the page.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void showForm(FormShowParameter child) {
        // The child is opened at once and kept for getShownForm, unlike the platform, which sends
        // the form to the user's browser to show.
        shownForms.add(open(child));
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closing a child form shown with a close callback tells its opener. */
    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }
}
