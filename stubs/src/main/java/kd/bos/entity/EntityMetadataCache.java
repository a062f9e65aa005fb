// Stand-in for the platform's EntityMetadataCache: entity types built from plain JSON descriptions,
// registered by a run's seed or shipped as classpath resources metadata/<number>.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.StubIO;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /** Sets the description of {@code number}, over any shipped one. */
    public static void register(String number, JSONObject description) {
        TYPES.put(number, new MainEntityType(number, description));
    }

    /** The type from a registered description, else from {@code metadata/<number>.json}, else bare. */
    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, n -> new MainEntityType(n, readResource("metadata/" + n + ".json")));
    }

    private static JSONObject readResource(String name) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? new JSONObject() : JSON.parseObject(new String(StubIO.readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain description of {@code number} (empty when none is known). */
    public static JSONObject getDescription(String number) {
        return getDataEntityType(number).getDescription();
    }
}
