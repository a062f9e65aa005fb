// Stand-in for the platform's MainEntityType: an entity type with its app, property descriptions and the
// fields they give.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.ComboProp;

public class MainEntityType extends DynamicObjectType {

    private final JSONObject description;

    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public MainEntityType(String name, JSONObject description) {
        super(name);
        this.description = description == null ? new JSONObject() : description;
        JSONObject properties = this.description.getJSONObject("properties");
        if (properties != null) {
            for (String prop : properties.keySet()) {
                JSONObject desc = properties.getJSONObject(prop);
                if ("combo".equals(desc.getString("type"))) {
                    Map<String, LocaleString> items = new LinkedHashMap<>();
                    for (Object item : desc.getJSONArray("items")) {
                        LocaleString itemName = new LocaleString();
                        ((JSONObject) item).getJSONObject("name").forEach((lang, text) -> itemName.put(lang, String.valueOf(text)));
                        items.put(((JSONObject) item).getString("value"), itemName);
                    }
                    fields.put(prop, new ComboProp(prop, items));
                }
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
}
