// Stand-in for the host platform: a basedata field's control and its pick list (F7).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private final String entity;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, String entity) {
        super(key);
        this.entity = entity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Host side: the rows of the field's entity offered to pick, nothing when a listener cancels. */
    public List<DynamicObject> showF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, this::getKey, parameter);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return new ArrayList<>();
        }
        QFilter filter = parameter.getListFilterParameter().getFilter();
        return DataStore.rows(entity).stream().filter(row -> filter == null || filter.test(row)).collect(Collectors.toList());
    }
}
