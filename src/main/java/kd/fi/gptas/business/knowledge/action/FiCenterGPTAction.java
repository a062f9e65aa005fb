/*
 * Handles GPT action callbacks for the AI customer-service skill. Every call is first logged and
 * counted as an access for that skill; only the "center" action does more. For "center", it
 * resolves the knowledge-base repositories the current user may reach, through AuthorityUtil (user
 * to knowledge areas to allocated repositories), and writes their ids, comma-joined, into
 * MSG_OUTPUT. The caller's params map is changed in place and then returned.
 */
package kd.fi.gptas.business.knowledge.action;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.gptas.business.accesslog.GPTSkillAccesslogHelper;
import kd.fi.gptas.business.knowledge.util.AuthorityUtil;
import kd.fi.gptas.common.enums.SkillTypeEnum;

import org.apache.commons.lang3.ObjectUtils;

public class FiCenterGPTAction implements IGPTAction, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(FiCenterGPTAction.class);
    private final Pattern pattern = Pattern.compile("\\{\\s*\"code\"\\s*:\\s*\"\\d+\"\\s*\\}");
    //客服中控匹配专用业务提示词id
    private static final Long matchPromptId = 1832686953049458688L;


    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> params) {
        // Logs params before anything is written into them, so the log shows the incoming values.
        log.info("客服中控, invokeAction action：{}, params：{}", action, JSON.toJSONString(params));
        //统计记录
        GPTSkillAccesslogHelper.accesslog(SkillTypeEnum.AI_CUSTOMER_SERVICE.getCode());
        //匹配规则
        if (!"center".equals(action)) {
            // Other actions get the map back unchanged, but the access has already been counted.
            return params;
        }
        // 获取有权限的知识库
        List<Long> gaiRepoIds = queryGaiRepoIds();
        // 没有知识库时输出空串
        log.info("repo id : {}", gaiRepoIds.toString());
        // MSG_OUTPUT is set to an empty string, not left unset, when the user reaches no
        // repository.
        if (ObjectUtils.isEmpty(gaiRepoIds)) {
            params.put("MSG_OUTPUT", "");
            return params;
        }

        // Ids are joined in the order the query returned them; for example, [101, 205] becomes
        // "101,205".
        String repoIdStr = gaiRepoIds.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        log.info("repo id str : {}", repoIdStr);
        // Replaces any MSG_OUTPUT value already present in the map.
        params.put("MSG_OUTPUT",repoIdStr);
        return params;
    }

    /**
     * 获取有权限的知识库
     */
    private static List<Long> queryGaiRepoIds() {
        // The current user's visible knowledge areas are resolved first; repository ids are then
        // looked up only for those areas.
        long currentUserId = UserServiceHelper.getCurrentUserId();
        Set<Long> areaList = AuthorityUtil.getAreaList(currentUserId);
        return AuthorityUtil.queryGaiRepoIds(areaList);
    }

    private void executePromptwords(Map<String, String> params, Long matchPromptId, List<Long> gaiRepoIds) {
        String userInput = params.get("USER_INPUT");
        Map<String, Object> reParams = new HashMap<>(16);
        reParams.put("chatSessionId", UUID.randomUUID().toString());
        reParams.put("promptId", matchPromptId);
        reParams.put("input", userInput);
        reParams.put("repoIds", gaiRepoIds);
        reParams.put("varParams", new HashMap<>(1));
        Map<String, Object> result;
        try {
            result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "syncCallUseDynamicRepo", new Object[]{SerializationUtils.toJsonString(reParams)});
            log.info("客服中控, executePromptwords, GaiPromptService-2, result={}", JSON.toJSONString(result));
            Map<String, Object> data = (Map<String, Object>) result.getOrDefault("data", new HashMap<>(2));
            params.put("MSG_OUTPUT", (String) data.get("llmValue"));
        } catch (Exception e) {
            log.error("executePromptwords error", e);
            params.put("MSG_OUTPUT", ResManager.loadKDString("执行失败。","FiCenterGPTAction_1","fi-fatvs-business", new Object[0]));
        }
    }
}
