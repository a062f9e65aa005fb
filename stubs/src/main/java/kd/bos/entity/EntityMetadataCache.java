// Stand-in for the platform's EntityMetadataCache: entity types built from plain JSON descriptions,
// registered by a run's seed or shipped as classpath resources metadata/<number>.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.ComboProp;

public class EntityMetadataCache {

    private static final Map<String, JSONObject> DESCRIPTIONS = new ConcurrentHashMap<>();

    /** Describes entity {@code number}: {@code {"properties": {"<prop>": {"type": "combo", "items": [...]}}}}. */
    public static void register(String number, JSONObject description) {
        DESCRIPTIONS.put(number, description);
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = new MainEntityType(number);
        JSONObject description = DESCRIPTIONS.computeIfAbsent(number, EntityMetadataCache::resource);
        JSONObject properties = description.getJSONObject("properties");
        if (properties != null) {
            for (String name : properties.keySet()) {
                JSONObject prop = properties.getJSONObject(name);
                if ("combo".equals(prop.getString("type"))) {
                    Map<String, LocaleString> items = new LinkedHashMap<>();
                    for (Object item : prop.getJSONArray("items")) {
                        LocaleString itemName = new LocaleString();
                        ((JSONObject) item).getJSONObject("name").forEach((lang, text) -> itemName.put(lang, String.valueOf(text)));
                        items.put(((JSONObject) item).getString("value"), itemName);
                    }
                    type.getFields().put(name, new ComboProp(name, items));
                }
            }
        }
        return type;
    }

    private static JSONObject resource(String number) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
            return in == null ? new JSONObject() : JSON.parseObject(in, JSONObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain description of {@code number} (empty when none is known). */
    public static JSONObject getDescription(String number) {
        return DESCRIPTIONS.computeIfAbsent(number, EntityMetadataCache::resource);
    }
}
