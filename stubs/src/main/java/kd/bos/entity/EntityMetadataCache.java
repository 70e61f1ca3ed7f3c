// Stand-in for the host platform: the entity types read from the project's metadata files.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    public static DynamicObjectType getDataEntityType(String id) {
        return TYPES.computeIfAbsent(id, DynamicObjectType::load);
    }
}
