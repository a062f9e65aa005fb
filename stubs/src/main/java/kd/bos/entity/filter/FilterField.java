// Stand-in for the platform's FilterField: a field a filter names, with its property and the entity holding it.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FilterField {

    private final String entry;
    private final String fieldName;
    private final DynamicProperty fieldProp;
    private final String refEntityId;

    /** {@code entry} is the entry's name and a dot, or empty for a header field. */
    public FilterField(String entry, String fieldName, DynamicProperty fieldProp, String refEntityId) {
        this.entry = entry;
        this.fieldName = fieldName;
        this.fieldProp = fieldProp;
        this.refEntityId = refEntityId;
    }

    /** The field's name below its entry ({@code ref.field} for a base-data field). */
    public String getFieldName() {
        return fieldName;
    }

    /** The field's name from the entity ({@code entry.ref.field}). */
    public String getFullFieldName() {
        return entry + fieldName;
    }

    public DynamicProperty getFieldProp() {
        return fieldProp;
    }

    /** The entity the field's property belongs to (the referenced one for {@code ref.field}). */
    public String getRefEntityId() {
        return refEntityId;
    }
}
