// Stand-in for the platform's SerializationUtils: JSON through fastjson.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /** As a Map or a List, JSON objects come back as LinkedHashMaps and arrays as ArrayLists. */
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        if (clazz == Map.class || clazz == List.class) {
            return clazz.cast(plain(JSON.parse(json, Feature.OrderedField)));
        }
        return JSON.parseObject(json, clazz);
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }
}
