// Stand-in for the platform's MainEntityType: an entity's type with the fields its description gives.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }
}
