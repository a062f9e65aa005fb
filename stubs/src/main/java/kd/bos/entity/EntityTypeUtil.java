// Stand-in for the platform's EntityTypeUtil: the fields of an entity type that a filter can name.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class EntityTypeUtil {

    /**
     * The header fields, the fields of each entry ({@code entry.field}) and, one level down, the
     * fields of referenced base data ({@code ref.field}, {@code entry.ref.field}).
     */
    public List<FilterField> getFilterFields(MainEntityType type, boolean onlyVisible) {
        List<FilterField> fields = new ArrayList<>();
        addFields(fields, type, "", type.getName());
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp) {
                addFields(fields, ((EntryProp) prop).getItemType(), prop.getName() + '.', type.getName());
            }
        }
        return fields;
    }

    private void addFields(List<FilterField> fields, DynamicObjectType type, String entry, String entity) {
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof BasedataProp) {
                BasedataProp ref = (BasedataProp) prop;
                fields.add(new FilterField(entry, prop.getName(), ref, entity));
                for (IDataEntityProperty sub : ref.getComplexType().getProperties()) {
                    if (sub instanceof DynamicProperty && !(sub instanceof BasedataProp)
                            && !(sub instanceof DynamicCollectionProperty)) {
                        fields.add(new FilterField(entry, prop.getName() + '.' + sub.getName(), (DynamicProperty) sub,
                                ref.getBaseEntityId()));
                    }
                }
            } else if (prop instanceof DynamicProperty && !(prop instanceof EntryProp) && !(prop instanceof MulBasedataProp)) {
                fields.add(new FilterField(entry, prop.getName(), (DynamicProperty) prop, entity));
            }
        }
    }

    /** The columns a list can filter on: one map per filter field, its name under {@code fieldName}. */
    public List<Map<String, Object>> getFilterColumns(MainEntityType type) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (FilterField field : getFilterFields(type, true)) {
            Map<String, Object> column = new HashMap<>(2);
            column.put("fieldName", field.getFieldName());
            column.put("fullFieldName", field.getFullFieldName());
            columns.add(column);
        }
        return columns;
    }
}
