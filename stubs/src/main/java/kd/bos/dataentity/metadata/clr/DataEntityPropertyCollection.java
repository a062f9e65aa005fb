// Stand-in for the platform's DataEntityPropertyCollection: the properties of an entity type, also found by name.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    /** The property named {@code name}, or null. */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty prop : this) {
            if (prop.getName().equals(name)) {
                return prop;
            }
        }
        return null;
    }

    private DynamicObjectType owner;

    public DataEntityPropertyCollection() {
    }

    /** The properties of {@code owner}: a property added becomes the owner's ({@code getParent}). */
    public DataEntityPropertyCollection(DynamicObjectType owner) {
        this.owner = owner;
    }

    @Override
    public boolean add(IDataEntityProperty prop) {
        adopt(prop);
        return super.add(prop);
    }

    @Override
    public void add(int index, IDataEntityProperty prop) {
        adopt(prop);
        super.add(index, prop);
    }

    @Override
    public boolean addAll(Collection<? extends IDataEntityProperty> props) {
        props.forEach(this::adopt);
        return super.addAll(props);
    }

    private void adopt(IDataEntityProperty prop) {
        if (owner != null && prop instanceof DynamicProperty) {
            ((DynamicProperty) prop).setParent(owner);
        }
    }
}
