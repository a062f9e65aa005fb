// Stand-in for the platform's ComboProp: a drop-down field with its items (value and shown name).
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ComboProp implements IDataEntityProperty {

    private final String name;
    private final Map<String, LocaleString> items;

    public ComboProp(String name, Map<String, LocaleString> items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The shown name of the item holding {@code value}, or null. */
    public String getItemByName(String value) {
        LocaleString itemName = items.get(value);
        return itemName == null ? null : itemName.getLocaleValue();
    }
}
