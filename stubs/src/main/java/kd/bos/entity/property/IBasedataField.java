// Stand-in for the platform's IBasedataField: a field referring to base data of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IBasedataField extends IDataEntityProperty {

    /** The number of the referenced entity. */
    String getBaseEntityId();
}
