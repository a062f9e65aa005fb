// Stand-in for the platform's BasedataProp: a reference to one base-data object, typed as the referenced entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicComplexProperty implements IBasedataField {

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, () -> baseEntityId == null ? new DynamicObjectType(name)
                : MainEntityType.refType(baseEntityId, EntityMetadataCache.getDescription(baseEntityId)));
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
