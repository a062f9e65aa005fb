// Stand-in for the platform's MainEntityType: an entity type with its app and property descriptions.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final JSONObject description;

    public MainEntityType(String name, JSONObject description) {
        super(name);
        this.description = description == null ? new JSONObject() : description;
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
