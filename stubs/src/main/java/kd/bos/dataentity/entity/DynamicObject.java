// Stand-in for the host platform: a data record, a map of property to value with a type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        type.getFields(null).forEach((field, fieldType) -> values.put(field, defaultValue(field, fieldType)));
    }

    /** A record of the type holding just these values, as the store copies one. */
    public DynamicObject(DynamicObjectType type, Map<String, Object> values) {
        this.type = type;
        this.values.putAll(values);
    }

    static Object defaultValue(String field, String fieldType) {
        switch (fieldType) {
            case "integer":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "text":
                return "";
            case "boolean":
                return Boolean.FALSE;
            default:
                if ("org".equals(field) && fieldType.startsWith("basedata:")) {
                    return BusinessDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), fieldType.substring(9));
                }
                return null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The values themselves, for the store's copies and filters. */
    public Map<String, Object> getDataStorage() {
        return values;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        if (type.isEntry(key)) {
            return getDynamicObjectCollection(key);
        }
        return null;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : String.valueOf(v);
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = values.get(key);
        if (v == null) {
            v = new DynamicObjectCollection(type.isEntry(key) ? type.getEntryType(key) : new DynamicObjectType(type.getName() + "." + key));
            values.put(key, v);
        }
        return (DynamicObjectCollection) v;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
