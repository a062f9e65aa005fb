// Stand-in for the platform's part of a run: seeds the stand-in, starts the named plug-in class as the
// platform would, then prints as JSON what the run saved and sent.
package kd.bos.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

public class PlatformRunner {

    /**
     * Usage: {@code PlatformRunner seed.json className [key=value ...]}; a GPT action takes its action
     * name as {@code action=...}. The seed holds
     * {@code context} (a RequestContext), {@code entities} (rows per entity number) and
     * {@code cache} (distributed cache entries), {@code metadata} (entity descriptions by number) and
     * {@code sql} (an SQL script per DBRoute).
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: PlatformRunner seed.json className [key=value ...]");
            System.exit(2);
        }
        JSONObject seedJson = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])),
                StandardCharsets.UTF_8), Feature.OrderedField);
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        System.out.println(run(seedJson, args[1], params));
    }

    /** Seeds the stand-in, runs {@code className} and returns what it saved, as JSON. */
    public static String run(JSONObject seedJson, String className, Map<String, Object> params) throws Exception {
        Map<String, String> cache = seed(seedJson);
        Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
        Map<String, String> returned = null;
        if (plugin instanceof IGPTAction) {
            // A GPT action: the parameter "action" names the action, the others are its params.
            Map<String, String> actionParams = new LinkedHashMap<>();
            params.forEach((k, v) -> actionParams.put(k, String.valueOf(v)));
            returned = ((IGPTAction) plugin).invokeAction(actionParams.remove("action"), actionParams);
        } else if (!(plugin instanceof AbstractTask)) {
            throw new IllegalArgumentException(className + " is not a scheduled task");
        } else {
            ((AbstractTask) plugin).execute(RequestContext.get(), params);
        }

        Map<String, Object> out = new LinkedHashMap<>();
        if (returned != null) {
            out.put("returned", returned);
        }
        List<Object> saved = new ArrayList<>();
        for (DynamicObject obj : MemoryStore.getSaved()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("entity", obj.getDataEntityType().getName());
            row.put("data", toJson(obj));
            saved.add(row);
        }
        out.put("saved", saved);
        out.put("deleted", MemoryStore.getDeleted());
        Map<String, Object> cacheAfter = new LinkedHashMap<>();
        cache.keySet().forEach(key -> cacheAfter.put(key,
                CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().get(key)));
        out.put("cache", cacheAfter);
        out.put("messages", MessageCenterServiceHelper.getSentMessages());
        return JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteDateUseDateFormat);
    }

    /** Loads a seed into the stand-in and returns the cache entries it set. */
    public static Map<String, String> seed(JSONObject seedJson) {
        MemoryStore.clear();
        RequestContext.set(seedJson.containsKey("context")
                ? seedJson.getObject("context", RequestContext.class) : new RequestContext());
        JSONObject entities = seedJson.getJSONObject("entities");
        if (entities != null) {
            for (String entity : entities.keySet()) {
                for (Object row : entities.getJSONArray(entity)) {
                    MemoryStore.save(toDynamicObject(entity, (JSONObject) row));
                }
            }
        }
        MemoryStore.clearJournal();
        Map<String, String> cache = new LinkedHashMap<>();
        JSONObject cacheJson = seedJson.getJSONObject("cache");
        if (cacheJson != null) {
            cacheJson.forEach((k, v) -> {
                CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().put(k, String.valueOf(v));
                cache.put(k, String.valueOf(v));
            });
        }
        MessageCenterServiceHelper.clearSentMessages();
        JSONObject metadata = seedJson.getJSONObject("metadata");
        if (metadata != null) {
            metadata.forEach((number, description) -> EntityMetadataCache.register(number, (JSONObject) description));
        }
        SqlStore.clear();
        JSONObject sql = seedJson.getJSONObject("sql");
        if (sql != null) {
            sql.forEach((route, script) -> SqlStore.runScript(route, String.valueOf(script)));
        }
        return cache;
    }

    /**
     * A JSON object as a DynamicObject: nested objects become references (or a LocaleString when
     * keyed by languages), arrays become entries, whole numbers Longs and date texts Dates.
     */
    public static DynamicObject toDynamicObject(String entity, JSONObject json) {
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entity));
        json.forEach((k, v) -> obj.set(k, toValue(k, v, obj)));
        return obj;
    }

    private static Object toValue(String name, Object v, DynamicObject parent) {
        if (v instanceof JSONObject) {
            JSONObject json = (JSONObject) v;
            if (!json.isEmpty() && json.keySet().stream().allMatch(k -> k.matches("zh_CN|zh_TW|en_US"))) {
                LocaleString text = new LocaleString();
                json.forEach((k, t) -> text.put(k, String.valueOf(t)));
                return text;
            }
            return toDynamicObject(name, json);
        }
        if (v instanceof JSONArray) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name), parent);
            for (Object item : (JSONArray) v) {
                rows.add(toDynamicObject(name, (JSONObject) item));
            }
            return rows;
        }
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return JSON.parseObject('"' + (String) v + '"', Date.class);
        }
        return v;
    }

    /** A DynamicObject as plain maps and lists, for printing. */
    public static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((k, v) -> map.put(k, toJson(v)));
            return map;
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> list = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(item -> list.add(toJson(item)));
            return list;
        }
        return value;
    }
}
