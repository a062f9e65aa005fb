// Stand-in for the platform's DynamicComplexProperty: a property holding one object of another type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty {

    private Supplier<DynamicObjectType> typeSource;
    private DynamicObjectType complexType;

    /** {@code typeSource} gives the held type when it is first asked for. */
    public DynamicComplexProperty(String name, Supplier<DynamicObjectType> typeSource) {
        super(name, DynamicObject.class);
        this.typeSource = typeSource;
    }

    public DynamicObjectType getComplexType() {
        if (complexType == null) {
            complexType = typeSource.get();
        }
        return complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return getComplexType();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicComplexProperty copy = (DynamicComplexProperty) super.clone();
        copy.complexType = null;
        return copy;
    }
}
