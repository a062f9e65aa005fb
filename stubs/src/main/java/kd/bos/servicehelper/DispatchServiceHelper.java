// Stand-in for the platform's DispatchServiceHelper: calls a remote app's service by name, routed to stand-in services.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.bos.stub.AiChatServer;
import kd.bos.stub.GaiRagService;
import kd.bos.stub.GaiPromptService;
import kd.bos.stub.FatvsSkillService;
import kd.bos.stub.FatvsUrgeService;

public class DispatchServiceHelper {

    /** Stand-in services by {@code ServiceName.method}; a new route is one more line here. */
    private static final Map<String, Function<Object[], Object>> ROUTES = new HashMap<>();

    static {
        ROUTES.put("CbpService.newSession", a -> AiChatServer.newSession((String) a[0], (String) a[1], (String) a[2]));
        ROUTES.put("GaiRagService.queryIndexMethod", a -> GaiRagService.queryIndexMethod());
        ROUTES.put("GaiRagService.createRepo", a -> GaiRagService.createRepo((String) a[0]));
        ROUTES.put("GaiRagService.queryRepoInfo", a -> GaiRagService.queryRepoInfo((Long) a[0]));
        ROUTES.put("GaiRagService.deleteRepoById", a -> GaiRagService.deleteRepoById((Long) a[0]));
        ROUTES.put("FatvsSkillService.pullData", a -> FatvsSkillService.pullData((String) a[0], (String) a[1]));
        ROUTES.put("FatvsUrgeService.getUrgeObjAttribValue", a -> FatvsUrgeService.getUrgeObjAttribValue((String) a[0], (String) a[1]));
        ROUTES.put("GaiPromptService.syncCallUseDynamicRepo", a -> GaiPromptService.syncCallUseDynamicRepo((String) a[0]));
        ROUTES.put("GaiPromptService.syncCallUseHistoryMsg", a -> GaiPromptService.syncCallUseHistoryMsg((String) a[0], (Long) a[1], (String) a[2], (Map<String, String>) a[3]));
        ROUTES.put("FatvsUrgeService.verifyPluginIsValid", a -> FatvsUrgeService.verifyPluginIsValid((String) a[0], (Integer) a[1]));
    }

    /**
     * cloudId and appId are ignored in this stub, so the call is found by service and method name
     * alone, unlike the platform, which dispatches it to the named app.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        return invoke(serviceName, methodName, params);
    }

    /** Runs the stand-in service routed under {@code serviceName.methodName}. */
    public static Object invoke(String serviceName, String methodName, Object... params) {
        Function<Object[], Object> service = ROUTES.get(serviceName + '.' + methodName);
        if (service == null) {
            throw new IllegalStateException("no stand-in service " + serviceName + '.' + methodName);
        }
        return service.apply(params);
    }
}
