// Stand-in for the host platform: the data of an open form; a changed value fires propertyChanged.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {
    private final FormView view;
    private final DynamicObjectType type;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int init;

    DataModel(FormView view, DynamicObjectType type) {
        this.view = view;
        this.type = type;
        this.data = new DynamicObject(type);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public Object getValue(String key) {
        String entry = type.getEntryOf(key);
        return getValue(key, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return target(key, rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = type.getEntryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject target = target(key, rowIndex);
        Object oldValue = target.get(key);
        Object newValue = convert(type.getFieldType(key), value);
        target.set(key, newValue);
        boolean sameRecord = oldValue instanceof DynamicObject && newValue instanceof DynamicObject
                && Objects.equals(((DynamicObject) oldValue).getPkValue(), ((DynamicObject) newValue).getPkValue());
        if (init == 0 && !sameRecord && !Objects.equals(oldValue, newValue)) {
            view.firePropertyChanged(new PropertyChangedArgs(() -> key, new ChangeData[]{new ChangeData(rowIndex, oldValue, newValue)}));
        }
    }

    private DynamicObject target(String key, int rowIndex) {
        String entry = type.getEntryOf(key);
        return entry == null ? data : getEntryEntity(entry).get(rowIndex);
    }

    /** A value as the field's type holds it: basedata ids become the records loaded from their entity. */
    public static Object convert(String fieldType, Object value) {
        if (fieldType == null) {
            return value;
        }
        String entity = fieldType.substring(fieldType.indexOf(':') + 1);
        if (fieldType.startsWith("mulbasedata:")) {
            MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(new DynamicObjectType(entity));
            Collection<?> ids = value == null ? Arrays.asList() : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            for (Object id : ids) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", BusinessDataServiceHelper.loadSingle(id, entity));
                row.set("fbasedataid_id", id);
            }
            return rows;
        }
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        switch (fieldType) {
            case "integer":
                return Integer.valueOf(value.toString());
            case "decimal":
                return new BigDecimal(value.toString().replace(",", ""));
            case "text":
                return value.toString();
            case "boolean":
                return Boolean.valueOf(value.toString());
            case "date":
                try {
                    return value instanceof String ? new SimpleDateFormat("yyyy-MM-dd").parse((String) value) : value;
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            default:
                return BusinessDataServiceHelper.loadSingle(value, entity);
        }
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    /**
     * Adds a bare row and tells no plug-in, unlike the platform's model, which raises row-added
     * events for a new entry row.
     */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }
}
