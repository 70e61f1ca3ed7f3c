// Stand-in for the host platform: the value of a multi-select basedata field; each row holds the
// chosen record under "fbasedataid" and its id under "fbasedataid_id".
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(DynamicObjectType rowType) {
        super(rowType);
    }
}
