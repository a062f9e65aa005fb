// Stand-in for the platform's MulBasedataProp: several base-data objects, as rows of an item type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty implements IBasedataField {

    private final String baseEntityId;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, new DynamicObjectType(name));
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
