// Stand-in for the host platform: shows a list of an entity's records through its list plug-ins.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.DataStore;

public class ListView {

    /** Host side: each stored row as its columns (the entity's head fields) show it. */
    public static List<Map<String, Object>> show(String entity) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<AbstractListPlugin> plugins = new ArrayList<>();
        for (String plugin : type.getPlugins("list")) {
            plugins.add(TypesContainer.createInstance(plugin));
        }
        List<Map<String, Object>> shown = new ArrayList<>();
        // Every stored row is shown at once, with no list filter or paging, unlike the platform's
        // list, which queries a page of rows at a time.
        for (DynamicObject row : DataStore.rows(entity)) {
            Map<String, Object> cells = new LinkedHashMap<>();
            for (String column : type.getFields(null).keySet()) {
                PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(column) { }, row);
                plugins.forEach(p -> p.packageData(event));
                cells.put(column, event.getFormatValue() != null ? event.getFormatValue() : row.get(column));
            }
            shown.add(cells);
        }
        return shown;
    }
}
