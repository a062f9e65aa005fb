// Stand-in for the platform's IDataModel: the data of an open form, read by field and entry names.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String name);

    DynamicObjectCollection getEntryEntity(String entryName);
}
