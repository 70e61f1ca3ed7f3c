// Stand-in for the host platform: what a plug-in sees of the form it serves.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    Control getControl(String key);

    void showTipNotification(String message);

    void showConfirm(String message, String callBackId);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();
}
