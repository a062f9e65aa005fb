// Stand-in for the data model of an open form: its fields and entries read from one DynamicObject.
package kd.bos.stub;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

public class FormDataModel implements IDataModel {

    private final DynamicObject data;

    public FormDataModel(DynamicObject data) {
        this.data = data;
    }

    @Override
    public Object getValue(String name) {
        return data.get(name);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return data.getDynamicObjectCollection(entryName);
    }
}
