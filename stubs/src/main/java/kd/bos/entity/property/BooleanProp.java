// Stand-in for the platform's BooleanProp: a check box.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {

    public BooleanProp(String name) {
        super(name, Boolean.class);
    }
}
