// Stand-in for the platform's MainEntityType: an entity type with its app, property descriptions and the
// fields they give.
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TimeProp;

public class MainEntityType extends DynamicObjectType {

    private final JSONObject description;

    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public MainEntityType(String name, JSONObject description) {
        super(name);
        this.description = description == null ? new JSONObject() : description;
        setAlias(this.description.getString("alias"));
        addDescribed(this, this.description.getJSONObject("properties"));
        for (IDataEntityProperty prop : getProperties()) {
            if (prop instanceof ComboProp) {
                fields.put(prop.getName(), prop);
            }
        }
    }

    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    JSONObject getDescription() {
        return description;
    }

    public String getAppId() {
        return description.getString("appId");
    }

    /** The entity a base-data property refers to ({@code "baseEntity"} of the property), or null. */
    public String getBaseEntity(String property) {
        JSONObject properties = description.getJSONObject("properties");
        JSONObject prop = properties == null ? null : properties.getJSONObject(property);
        return prop == null ? null : prop.getString("baseEntity");
    }

    /** The {@code "type"} of a described property (text, combo, basedata, ...), or null. */
    public String getPropertyType(String property) {
        JSONObject properties = description.getJSONObject("properties");
        JSONObject prop = properties == null ? null : properties.getJSONObject(property);
        return prop == null ? null : prop.getString("type");
    }

    private final List<DynamicProperty> added = new ArrayList<>();

    /** The route of the entity's tables ({@code "dbRoute"} of the description), or null. */
    public String getDBRouteKey() {
        return description.getString("dbRoute");
    }

    /** Adds a property to this type (and to its clones). */
    public void addProperty(DynamicProperty property) {
        getProperties().add(property);
        added.add(property);
    }

    /** A new type from the same description, with the properties added to this one. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName(), description);
        for (DynamicProperty prop : added) {
            copy.addProperty((DynamicProperty) prop.clone());
        }
        return copy;
    }

    /** The type of a base-data reference to {@code number}: its described properties, with id, number and name. */
    public static MainEntityType refType(String number, JSONObject description) {
        MainEntityType type = new MainEntityType(number, description);
        type.getProperties().add(0, new DynamicProperty("id", Long.class));
        for (String key : new String[] {"number", "name"}) {
            if (type.getProperties().get(key) == null) {
                type.getProperties().add(new DynamicProperty(key, String.class));
            }
        }
        return type;
    }

    private static void addDescribed(DynamicObjectType type, JSONObject properties) {
        if (properties == null) {
            return;
        }
        for (String prop : properties.keySet()) {
            JSONObject desc = properties.getJSONObject(prop);
            DynamicProperty property = toProperty(prop, desc);
            property.setAlias(desc.getString("alias"));
            property.setTableGroup(desc.getString("tableGroup"));
            type.getProperties().add(property);
        }
    }

    private static DynamicProperty toProperty(String prop, JSONObject desc) {
        String type = String.valueOf(desc.getString("type"));
        switch (type) {
            case "combo":
                Map<String, LocaleString> items = new LinkedHashMap<>();
                for (Object item : desc.getJSONArray("items")) {
                    LocaleString itemName = new LocaleString();
                    ((JSONObject) item).getJSONObject("name").forEach((lang, text) -> itemName.put(lang, String.valueOf(text)));
                    items.put(((JSONObject) item).getString("value"), itemName);
                }
                return new ComboProp(prop, items);
            case "basedata":
                return new BasedataProp(prop, desc.getString("baseEntity"));
            case "mulbasedata":
                return new MulBasedataProp(prop, desc.getString("baseEntity"));
            case "flex":
                return new FlexProp(prop, desc.getString("basePropertyKey"));
            case "entry":
                DynamicObjectType itemType = new DynamicObjectType(prop);
                itemType.setAlias(desc.getString("alias"));
                addDescribed(itemType, desc.getJSONObject("properties"));
                return new EntryProp(prop, itemType);
            case "date":
                return new DateProp(prop);
            case "datetime":
                return new DateTimeProp(prop);
            case "time":
                return new TimeProp(prop);
            case "boolean":
                return new BooleanProp(prop);
            case "multilangtext":
                return new MuliLangTextProp(prop, desc.getBooleanValue("gl"));
            case "decimal":
                return new DynamicProperty(prop, BigDecimal.class);
            case "integer":
                return new DynamicProperty(prop, Long.class);
            default:
                return new DynamicProperty(prop, String.class);
        }
    }
}
