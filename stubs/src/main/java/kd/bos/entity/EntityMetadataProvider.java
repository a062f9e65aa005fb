// Stand-in for the platform's EntityMetadataProvider: what an entity refers to, from its description.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.property.IBasedataField;

public class EntityMetadataProvider {

    /** The base-data entities that the header or an entry of {@code number} refers to. */
    public RefEntityType getRefEntityType(String number) {
        RefEntityType refType = new RefEntityType();
        for (IDataEntityProperty prop : EntityMetadataCache.getDataEntityType(number).getProperties()) {
            if (prop instanceof IBasedataField) {
                refType.getRefPropTypes().add(new RefPropType(((IBasedataField) prop).getBaseEntityId()));
            } else if (prop instanceof DynamicCollectionProperty) {
                for (IDataEntityProperty item : ((DynamicCollectionProperty) prop).getItemType().getProperties()) {
                    if (item instanceof IBasedataField) {
                        refType.getRefPropTypes().add(new RefPropType(((IBasedataField) item).getBaseEntityId()));
                    }
                }
            }
        }
        return refType;
    }
}
