package kd.fi.fatvs.business.urge;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.PlatformRunner;
import kd.fi.fatvs.business.urge.helper.UrgeBizObjExtPropHelper;

/** The urge example seed (bills, schemes, an extension property), changed by a test before it is loaded. */
public final class UrgeSeed {

    private UrgeSeed() {
    }

    public static JSONObject seed(Consumer<JSONObject> change) {
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("examples/urge.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        change.accept(seed);
        PlatformRunner.seed(seed);
        UrgeBizObjExtPropHelper.clearUrgeEntityTypeCache("ap_bill");
        return seed;
    }

    public static JSONObject seed() {
        return seed(s -> { });
    }

    /** The rows of {@code entity} in the seed. */
    public static com.alibaba.fastjson.JSONArray rows(JSONObject seed, String entity) {
        return seed.getJSONObject("entities").getJSONArray(entity);
    }

    /** A filter condition of one row: {@code field compare value}. */
    public static String condition(String field, String compare, Object value) {
        return "{\"filterRow\":[{\"fieldName\":\"" + field + "\",\"compareType\":\"" + compare + "\",\"value\":["
                + JSON.toJSONString(value) + "]}]}";
    }

    /** Adds the extension property "resigned" of bos_user, its entity and app seeded apart and referred to by id. */
    public static void addResigned(JSONObject seed) {
        rows(seed, "fatvs_urge_bizobjext").add(JSON.parseObject("{\"id\":7002,\"name\":\"离职\",\"number\":\"resigned\","
                + "\"attribtype\":\"boolean\",\"attribsource\":\"plugin\",\"plugin\":\"p\",\"preset\":\"1\","
                + "\"sourceobj\":{\"id\":8002},\"bizapp\":{\"id\":9002}}"));
        rows(seed, "bos_entityobject").add(JSON.parseObject("{\"id\":8002,\"number\":\"bos_user\"}"));
        rows(seed, "bos_devportal_bizapp").add(JSON.parseObject("{\"id\":9002,\"number\":\"base\"}"));
    }
}
