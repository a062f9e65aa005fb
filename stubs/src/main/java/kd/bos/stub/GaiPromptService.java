// Stand-in for the prompt service of the AI app: answers a prompt call from its input and the knowledge
// repos it is given (gai_repo_info objects in the store), with a reference for each repo.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.url.UrlService;

public final class GaiPromptService {

    private GaiPromptService() {
    }

    /**
     * {@code paramJson}: chatSessionId, promptId, input, repoIds, varParams. The answer quotes the input
     * and names each repo; {@code referenceInfos} holds a title and URL per repo. A repo that is not
     * ready (status other than C) fails the call.
     */
    public static Map<String, Object> syncCallUseDynamicRepo(String paramJson) {
        JSONObject param = JSON.parseObject(paramJson);
        StringBuilder answer = new StringBuilder(param.getString("input"));
        List<Map<String, String>> refs = new ArrayList<>();
        for (Object repoId : param.getJSONArray("repoIds")) {
            DynamicObject repo = MemoryStore.find("gai_repo_info", repoId);
            String status = repo == null ? null : repo.getString("status");
            if (repo == null || status != null && !"C".equals(status)) {
                throw new KDBizException("repo " + repoId + " is not ready");
            }
            answer.append("\n- ").append(repo.getString("name"));
            Map<String, String> ref = new LinkedHashMap<>();
            ref.put("title", repo.getString("name"));
            ref.put("url", UrlService.getDomainContextUrlByTenantCode(null) + "/gai/repo?id=" + repoId);
            refs.add(ref);
        }
        return answer(answer.toString(), JSON.toJSONString(refs));
    }

    /** The answer without repos: the input itself (with any citation markers in it), no references. */
    public static Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, Long promptId, String input,
            Map<String, String> varParams) {
        if (input == null || input.trim().isEmpty()) {
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("errMsg", "input is empty");
            return result;
        }
        return answer(input, "");
    }

    private static Map<String, Object> answer(String llmValue, String referenceInfos) {
        Map<String, Object> data = new HashMap<>();
        data.put("llmValue", llmValue);
        data.put("referenceInfos", referenceInfos);
        Map<String, Object> result = new HashMap<>();
        result.put("status", true);
        result.put("errMsg", "");
        result.put("data", data);
        return result;
    }
}
