// Stand-in for the host platform: an entity's type, with the field types of its metadata file.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DynamicObjectType {
    private final String name;
    private final Properties meta;

    public DynamicObjectType(String name) {
        this(name, new Properties());
    }

    public DynamicObjectType(String name, Properties meta) {
        this.name = name;
        this.meta = meta;
    }

    /** Reads metadata/&lt;id&gt;.properties from the class path; an id without a file is schema-less. */
    public static DynamicObjectType load(String id) {
        Properties p = new Properties();
        try (InputStream in = DynamicObjectType.class.getClassLoader().getResourceAsStream("metadata/" + id + ".properties")) {
            if (in != null) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new DynamicObjectType(id, p);
    }

    public String getName() {
        return name;
    }

    public String getMeta(String key) {
        return meta.getProperty(key);
    }

    /** Key (less the prefix) to value, of the metadata keys that start with the prefix. */
    public Map<String, String> getMetaByPrefix(String prefix) {
        Map<String, String> found = new LinkedHashMap<>();
        for (String key : meta.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                found.put(key.substring(prefix.length()), meta.getProperty(key));
            }
        }
        return found;
    }

    /** Class names listed under "plugins.&lt;kind&gt;" (form, list, operation, import). */
    public List<String> getPlugins(String kind) {
        String value = meta.getProperty("plugins." + kind);
        return value == null ? new ArrayList<>() : Arrays.asList(value.split("\\s*,\\s*"));
    }

    /** Field name to type, for the head (entry null) or for one entry. */
    public Map<String, String> getFields(String entry) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String key : meta.stringPropertyNames()) {
            if (reserved(key)) {
                continue;
            }
            int dot = key.indexOf('.');
            if (entry == null && dot < 0) {
                fields.put(key, meta.getProperty(key));
            } else if (entry != null && key.startsWith(entry + ".")) {
                fields.put(key.substring(dot + 1), meta.getProperty(key));
            }
        }
        return fields;
    }

    /** The entry that holds a field, or null for a head field. */
    public String getEntryOf(String field) {
        for (String key : meta.stringPropertyNames()) {
            if (!reserved(key) && key.endsWith("." + field)) {
                return key.substring(0, key.indexOf('.'));
            }
        }
        return null;
    }

    private static boolean reserved(String key) {
        return key.startsWith("plugins.") || key.startsWith("operations.") || key.startsWith("dynamictables.");
    }

    public String getFieldType(String field) {
        String entry = getEntryOf(field);
        return meta.getProperty(entry == null ? field : entry + "." + field);
    }

    public DynamicObjectType getEntryType(String entry) {
        Properties p = new Properties();
        getFields(entry).forEach(p::setProperty);
        return new DynamicObjectType(name + "." + entry, p);
    }

    public boolean isEntry(String key) {
        return !getFields(key).isEmpty();
    }
}
