// Stand-in for the tax library: watches one field of a declaration page.
package kd.taxc.bdtaxr.common.declare.listener;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;

public interface IControlListener {
    /** The field it watches. */
    String getControlKey();

    /** Checks the field; when it fails, shows its own tip and answers true. */
    boolean isInvalidInput(IFormView view);

    /** The watched field changed: keeps the page cache in step. */
    void propertyChanged(IFormView view, PropertyChangedArgs e);
}
