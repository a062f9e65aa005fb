// Stand-in for the platform's DynamicObjectType: the entity name of a map-backed DynamicObject.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private DataEntityPropertyCollection properties;

    private String alias;

    /** The described properties of the type (empty for a bare type). */
    public DataEntityPropertyCollection getProperties() {
        if (properties == null) {
            properties = new DataEntityPropertyCollection(this);
        }
        return properties;
    }

    /** The table of the type, or null. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
