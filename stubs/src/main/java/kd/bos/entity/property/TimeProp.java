// Stand-in for the platform's TimeProp: a time field (seconds since midnight).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TimeProp extends DynamicProperty {

    public TimeProp(String name) {
        super(name, Integer.class);
    }
}
