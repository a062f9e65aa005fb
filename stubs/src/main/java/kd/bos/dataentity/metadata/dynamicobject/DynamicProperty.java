// Stand-in for the platform's DynamicProperty: a property of an entity type with its value type and column.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Cloneable {

    private String name;
    private String displayName;
    private String alias;
    private String tableGroup;
    private Class<?> propertyType;

    public DynamicProperty() {
        this(null, String.class);
    }

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String getTableGroup() {
        return tableGroup;
    }

    public void setTableGroup(String tableGroup) {
        this.tableGroup = tableGroup;
    }

    /** The Java type of the property's values. */
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private DynamicObjectType parent;

    /** The type the property was last added to. */
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }
}
