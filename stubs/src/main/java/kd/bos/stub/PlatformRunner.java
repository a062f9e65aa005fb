// Stand-in for the platform's part of a run: seeds the stand-in, starts the named plug-in class as the
// platform would, then prints as JSON what the run saved and sent.
package kd.bos.stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.PropertyPreFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.msgwatch.MsgWatchListener;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class PlatformRunner {

    /**
     * Usage: {@code PlatformRunner seed.json className [key=value ...]}; a GPT action takes its action
     * name as {@code action=...}. The seed holds
     * {@code context} (a RequestContext), {@code entities} (rows per entity number) and
     * {@code cache} (distributed cache entries), {@code metadata} (entity descriptions by number),
     * {@code sql} (an SQL script per DBRoute), {@code appParams} (app parameters) and {@code servers}
     * (stand-in servers to start). Besides a scheduled task, a start may be
     * {@code Class#method arg ...} or a Callable class with its constructor's args; several starts
     * are joined by {@code +}; {@code @n} is the n-th start's result (as an arg, or as the object of
     * {@code @n#method args}) and {@code @n.path} or {@code @n[i]} a value in it (a JSON path; a JSON text is
     * read first).
     * A /msgwatch/ listener class takes the conversation and its messages. The stand-in servers stop
     * when the run ends, also when it throws.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: PlatformRunner seed.json className [key=value ...]");
            System.exit(2);
        }
        JSONObject seedJson = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])),
                StandardCharsets.UTF_8), Feature.OrderedField);
        boolean starts = args[1].contains("#") || Arrays.asList(args).contains("+") || !(seedJson.containsKey("ws")
                || AbstractTask.class.isAssignableFrom(Class.forName(args[1]))
                || IGPTAction.class.isAssignableFrom(Class.forName(args[1])));
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 2; i < args.length && !starts; i++) {
            String[] kv = args[i].split("=", 2);
            params.put(kv[0], kv.length > 1 ? param(kv[1]) : "");
        }
        try {
            System.out.println(starts ? runStarts(seedJson, Arrays.asList(args).subList(1, args.length))
                    : run(seedJson, args[1], params));
        } finally {
            AiChatServer.stop();
            AvatarServer.stop();
            startAvatarServer(null);
        }
    }

    /** Seeds the stand-in, runs {@code className} and returns what it saved, as JSON. */
    public static String run(JSONObject seedJson, String className, Map<String, Object> params) throws Exception {
        Map<String, String> cache = seed(seedJson);
        startServers(seedJson.getJSONObject("servers"));
        Object plugin = Class.forName(className).getDeclaredConstructor().newInstance();
        if (seedJson.containsKey("ws")) {
            return runWs(plugin, seedJson.getJSONObject("ws"));
        }
        if (plugin instanceof IGPTAction) {
            // A GPT action: the parameter "action" names the action, the others are its params.
            Map<String, String> actionParams = new LinkedHashMap<>();
            params.forEach((k, v) -> actionParams.put(k, String.valueOf(v)));
            Map<String, String> returned = ((IGPTAction) plugin).invokeAction(actionParams.remove("action"), actionParams);
            return report(cache, Collections.singletonList(returned));
        }
        if (!(plugin instanceof AbstractTask)) {
            throw new IllegalArgumentException(className + " is not a scheduled task");
        }
        ((AbstractTask) plugin).execute(RequestContext.get(), params);
        return report(cache, null);
    }

    /** What the run saved, deleted, stored and showed, as JSON; {@code results} of calls if given. */
    private static String report(Map<String, String> cache, List<Object> results) throws InterruptedException {
        ThreadService.awaitIdle(60000L);
        Map<String, Object> out = new LinkedHashMap<>();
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
        if (results != null) {
            out.put("results", toJson(results));
        }
        Map<String, Object> files = new LinkedHashMap<>();
        FileServiceFactory.getAttachmentFileService().getFiles().forEach((path, bytes) ->
                files.put(path, new String(bytes, StandardCharsets.UTF_8)));
        if (!files.isEmpty()) {
            out.put("files", files);
        }
        if (!CacheFactory.getCommonCacheFactory().getTempFileCache().getFiles().isEmpty()) {
            out.put("tempFiles", CacheFactory.getCommonCacheFactory().getTempFileCache().getFiles());
        }
        if (!VIEW_EVENTS.isEmpty()) {
            out.put("view", new ArrayList<>(VIEW_EVENTS));
        }
        if (!MsgSendFactory.getSent().isEmpty()) {
            out.put("pushed", pushed(MsgSendFactory.getSent()));
        }
        if (avatarServer != null && !avatarServer.getSpoken().isEmpty()) {
            out.put("spoken", avatarServer.getSpoken());
        }
        // A property's parent leads back to its entity type, which holds the property again.
        PropertyPreFilter noParent = (serializer, object, name) ->
                !(object instanceof DynamicProperty && "parent".equals(name));
        return JSON.toJSONString(out, noParent, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteNonStringKeyAsString);
    }

    /** Loads a seed into the stand-in and returns the cache entries it set. */
    public static Map<String, String> seed(JSONObject seedJson) {
        MemoryStore.clear();
        JSONObject metadata = seedJson.getJSONObject("metadata");
        if (metadata != null) {
            metadata.forEach((number, description) -> EntityMetadataCache.register(number, (JSONObject) description));
        }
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
        MsgSendFactory.clear();
        FileServiceFactory.getAttachmentFileService().clear();
        CacheFactory.getCommonCacheFactory().getTempFileCache().clear();
        VIEW_EVENTS.clear();
        startAvatarServer(seedJson.getJSONObject("appParams"));
        Map<String, String> cache = new LinkedHashMap<>();
        JSONObject cacheJson = seedJson.getJSONObject("cache");
        if (cacheJson != null) {
            cacheJson.forEach((k, v) -> {
                CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().put(k, String.valueOf(v));
                cache.put(k, String.valueOf(v));
            });
        }
        MessageCenterServiceHelper.clearSentMessages();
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
                LocaleString text = new OrmLocaleValue();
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

    /** A DynamicObject (also in maps and lists) as plain maps and lists, for printing. */
    public static Object toJson(Object value) {
        if (value instanceof DynamicObject || value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            (value instanceof Map ? (Map<?, ?>) value : ((DynamicObject) value).getValues())
                    .forEach((k, v) -> map.put(k, toJson(v)));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(toJson(item)));
            return list;
        }
        return value;
    }

    /** Starts the stand-in servers that {@code servers} names, each on its port: {@code avatar}, {@code aichat}. */
    public static void startServers(JSONObject servers) throws Exception {
        if (servers != null && servers.containsKey("avatar")) {
            AvatarServer.start(servers.getIntValue("avatar"));
        }
        if (servers != null && servers.containsKey("aichat")) {
            AiChatServer.start(servers.getIntValue("aichat"));
        }
    }

    /**
     * Drives a WsService as its WebSocket host would: {@code Init(sessionId, identifyType, init)}, then
     * each of {@code messages} (WsRequestMessages) to HandleTextMessage on the session; returns what was
     * pushed to the client.
     */
    private static String runWs(Object service, JSONObject ws) throws Exception {
        String sessionId = ws.getString("sessionId");
        String identifyType = ws.getString("identifyType");
        service.getClass().getMethod("Init", String.class, String.class, Map.class)
                .invoke(service, sessionId, identifyType, ws.getJSONObject("init").toJavaObject(Map.class));
        Class<?> sessionClass = Class.forName("kd.fi.fatvs.business.core.interactws.WebSocketSession");
        Class<?> messageClass = Class.forName("kd.fi.fatvs.business.core.interactws.message.WsRequestMessage");
        Object session = sessionClass.getConstructor(String.class, String.class).newInstance(sessionId, identifyType);
        Method handle = service.getClass().getMethod("HandleTextMessage", sessionClass, messageClass, String.class);
        for (Object message : ws.getJSONArray("messages")) {
            handle.invoke(service, session, ((JSONObject) message).toJavaObject(messageClass), ws.getString("asid"));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("pushed", pushed(MsgSendFactory.await(-1, 1000)));
        return JSON.toJSONString(out, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteNonStringKeyAsString);
    }

    /** What was pushed, each message's JSON text read as JSON. */
    private static List<Object> pushed(List<Map<String, String>> sent) {
        List<Object> pushed = new ArrayList<>();
        for (Map<String, String> message : sent) {
            Map<String, Object> row = new LinkedHashMap<>(message);
            row.put("msg", JSON.isValid(message.get("msg")) ? JSON.parse(message.get("msg")) : message.get("msg"));
            pushed.add(row);
        }
        return pushed;
    }

    private static final List<List<Object>> VIEW_EVENTS = new ArrayList<>();

    private static OfflineAvatarServer avatarServer;

    private static IatServer iatServer;

    /**
     * Sets the app parameters and, where {@code iflytek_offline_url} points at this machine, starts
     * the offline avatar stand-in on its port (0: a free one, written back into the parameter).
     */
    private static void startAvatarServer(JSONObject appParams) {
        if (avatarServer != null) {
            avatarServer.stop();
            avatarServer = null;
        }
        Map<String, Object> params = appParams == null ? new LinkedHashMap<>() : new LinkedHashMap<>(appParams);
        String url = String.valueOf(params.get("iflytek_offline_url"));
        Matcher m = Pattern.compile("^(?:https?://)?(127\\.0\\.0\\.1|localhost)(?::(\\d+))?(/.*)?$").matcher(url);
        if (m.matches()) {
            try {
                avatarServer = OfflineAvatarServer.start(m.group(2) == null ? 80 : Integer.parseInt(m.group(2)),
                        String.valueOf(params.get("iflytek_offline_appid")),
                        String.valueOf(params.get("iflytek_offline_appsecret")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            params.put("iflytek_offline_url", "http://127.0.0.1:" + avatarServer.getPort()
                    + (m.group(3) == null ? "" : m.group(3)));
        }
        if (iatServer != null) {
            iatServer.shutdown();
            iatServer = null;
        }
        Matcher xf = Pattern.compile("^((?:https?|wss?)://)?(127\\.0\\.0\\.1|localhost)(?::(\\d+))?$")
                .matcher(String.valueOf(params.get("xfyun_url")));
        if (xf.matches()) {
            iatServer = IatServer.start(xf.group(3) == null ? 80 : Integer.parseInt(xf.group(3)),
                    String.valueOf(params.get("xfyun_appid")), String.valueOf(params.get("xfyun_apikey")),
                    String.valueOf(params.get("xfyun_appsecret")));
            params.put("xfyun_url", (xf.group(1) == null ? "" : xf.group(1)) + "127.0.0.1:" + iatServer.getPort());
        }
        SystemParamServiceHelper.setAppParameters(params);
    }

    /**
     * Seeds the stand-in, starts its servers, runs the starts one after another and returns the report,
     * as JSON; a DataSet result is shown as its rows (field to value).
     */
    public static String runStarts(JSONObject seedJson, List<String> starts) throws Exception {
        Map<String, String> cache = seed(seedJson);
        startServers(seedJson.getJSONObject("servers"));
        List<Object> results = new ArrayList<>();
        List<Object> shown = new ArrayList<>();
        for (int from = 0, i = 0; i <= starts.size(); i++) {
            if (i == starts.size() || "+".equals(starts.get(i))) {
                Object result = start(starts.subList(from, i), results);
                results.add(result);
                shown.add(result instanceof DataSet ? rows(((DataSet) result).copy()) : result);
                from = i + 1;
            }
        }
        return report(cache, shown);
    }

    private static List<Map<String, Object>> rows(DataSet dataSet) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            Map<String, Object> values = new LinkedHashMap<>();
            Arrays.stream(dataSet.getRowMeta().getFieldNames()).forEach(f -> values.put(f, row.get(f)));
            rows.add(values);
        }
        dataSet.close();
        return rows;
    }

    /**
     * One start: a scheduled task with {@code key=value} params, {@code Class#method} (static, on
     * {@code getInstance()} or on a new instance; {@code @n#method} on an earlier result) or a Callable
     * made from its constructor's args. Args are JSON (or plain text) or {@code @n} references to
     * {@code results}; a JSON array given for an object builds it by its constructor, for a DataSet of
     * its row objects, and a JSON object for an IDataModel is the form's data. Of the overloads, the
     * one whose parameter types the args fit is called, the same in every run.
     */
    public static Object start(List<String> start, List<Object> results) throws Exception {
        String[] target = start.get(0).split("#", 2);
        Object earlier = target[0].startsWith("@") ? parse(target[0], results) : null;
        Class<?> clazz = earlier != null ? earlier.getClass() : Class.forName(target[0]);
        List<Object> args = new ArrayList<>();
        for (String arg : start.subList(1, start.size())) {
            args.add(parse(arg, results));
        }
        if (target.length == 1 && AbstractTask.class.isAssignableFrom(clazz)) {
            Map<String, Object> params = new LinkedHashMap<>();
            start.subList(1, start.size()).forEach(a -> params.put(a.split("=", 2)[0],
                    a.contains("=") ? param(a.split("=", 2)[1]) : ""));
            ((AbstractTask) clazz.getDeclaredConstructor().newInstance()).execute(RequestContext.get(), params);
            return null;
        }
        if (target.length == 1 && MsgWatchListener.class.isAssignableFrom(clazz)) {
            // A /msgwatch/ listener: the conversation (identifytype), then the messages it receives.
            MsgWatchListener listener = (MsgWatchListener) clazz.getDeclaredConstructor().newInstance();
            for (Object message : args.subList(1, args.size())) {
                listener.onMessage(start.get(1), message instanceof String ? (String) message : JSON.toJSONString(message));
            }
            return null;
        }
        if (target.length == 1) {
            return ((Callable<?>) construct(clazz, args)).call();
        }
        Method method = choose(Arrays.stream(clazz.getMethods()).filter(m -> m.getName().equals(target[1])), args,
                start.get(0));
        Object instance = earlier;
        if (instance == null && !Modifier.isStatic(method.getModifiers())) {
            Method getInstance = Arrays.stream(clazz.getMethods())
                    .filter(g -> g.getName().equals("getInstance") && g.getParameterCount() == 0)
                    .findFirst().orElse(null);
            instance = getInstance != null ? getInstance.invoke(null) : construct(clazz, new ArrayList<>());
        }
        method.setAccessible(true);
        return method.invoke(instance, convert(args, method.getGenericParameterTypes()));
    }

    /** An arg as JSON (or plain text); {@code @n} is the n-th result and {@code @n.path} a value in it. */
    private static Object parse(String arg, List<Object> results) {
        Matcher ref = Pattern.compile("@(\\d+)([.\\[].+)?").matcher(arg);
        if (ref.matches()) {
            Object result = results.get(Integer.parseInt(ref.group(1)) - 1);
            result = ref.group(2) != null && result instanceof String ? JSON.parse((String) result) : result;
            return ref.group(2) == null ? result : JSONPath.eval(result, '$' + ref.group(2));
        }
        try {
            return JSON.parse(arg, Feature.OrderedField);
        } catch (RuntimeException e) {
            return arg;
        }
    }

    /** Of the methods or constructors with as many parameters as args, the one whose types fit most args. */
    private static <T extends Executable> T choose(Stream<T> candidates, List<Object> args, String name) {
        return candidates.filter(c -> c.getParameterCount() == args.size())
                .sorted(Comparator.comparing(Executable::toGenericString))
                .max(Comparator.comparingLong(c -> IntStream.range(0, args.size())
                        .filter(i -> fits(args.get(i), c.getParameterTypes()[i])).count()))
                .orElseThrow(() -> new IllegalArgumentException("no " + name + " with " + args.size() + " args"));
    }

    /** Whether an arg fits a parameter type as it is (a number any number, an array by its items). */
    private static boolean fits(Object arg, Class<?> type) {
        Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        if (arg instanceof JSONArray && type.isArray()) {
            return ((JSONArray) arg).stream().allMatch(a -> fits(a, type.getComponentType()));
        }
        return arg == null ? !type.isPrimitive() : boxed.isInstance(arg) || IFormView.class.equals(type)
                || arg instanceof Number && Number.class.isAssignableFrom(boxed)
                || arg instanceof JSONArray && DataSet.class.equals(type)
                || arg instanceof JSONObject && IDataModel.class.equals(type);
    }

    private static Object construct(Class<?> clazz, List<Object> args) throws Exception {
        Constructor<?> c = choose(Arrays.stream(clazz.getDeclaredConstructors()), args,
                "constructor of " + clazz.getName());
        c.setAccessible(true);
        return c.newInstance(convert(args, c.getGenericParameterTypes()));
    }

    private static Object[] convert(List<Object> args, Type[] types) throws Exception {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            Class<?> raw = TypeUtils.getClass(types[i]);
            if (IFormView.class.equals(raw)) {
                values[i] = RecordingFormView.create(VIEW_EVENTS);
            } else if (DataSet.class.equals(raw) && arg instanceof JSONArray) {
                Set<String> names = new LinkedHashSet<>();
                ((JSONArray) arg).forEach(row -> names.addAll(((JSONObject) row).keySet()));
                values[i] = DataSet.of(names.toArray(new String[0]), null, ((JSONArray) arg).stream().map(row ->
                        names.stream().map(((JSONObject) row)::get).toArray()).collect(Collectors.toList()));
            } else if (IDataModel.class.equals(raw) && arg instanceof JSONObject) {
                values[i] = new FormDataModel(toDynamicObject("model", (JSONObject) arg));
            } else if (arg instanceof JSONArray && !raw.isArray() && !Collection.class.isAssignableFrom(raw)) {
                values[i] = construct(raw, (JSONArray) arg);
            } else {
                values[i] = TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
            }
        }
        return values;
    }

    /** A task parameter as the scheduler hands it over: a whole number as a Long, other text as it is. */
    private static Object param(String value) {
        return value.matches("-?\\d{1,18}") ? (Object) Long.valueOf(value) : value;
    }
}
