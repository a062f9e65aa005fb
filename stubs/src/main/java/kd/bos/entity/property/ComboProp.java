// Stand-in for the platform's ComboProp: a drop-down field with its items (value and shown name).
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {

    private final Map<String, LocaleString> items;

    public ComboProp(String name, Map<String, LocaleString> items) {
        super(name, String.class);
        this.items = items;
    }

    /** The shown name of the item holding {@code value}, or null. */
    public String getItemByName(String value) {
        LocaleString itemName = items.get(value);
        return itemName == null ? null : itemName.getLocaleValue();
    }
}
