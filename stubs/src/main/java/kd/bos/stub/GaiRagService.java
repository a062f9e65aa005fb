// Stand-in for the knowledge-base (RAG) service of the AI app: repos kept in the in-memory store as
// gai_repo_info objects, index methods read from the seeded gai_index_method objects.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class GaiRagService {

    private static final String REPO = "gai_repo_info";

    private GaiRagService() {
    }

    /** {@code data}: the index methods, each with its name and number. */
    public static Map<String, Object> queryIndexMethod() {
        List<Map<String, Object>> methods = new ArrayList<>();
        MemoryStore.query("gai_index_method", "name,number", null, "number", -1)
                .forEach(row -> methods.add(row.getValues()));
        return answer("success", methods);
    }

    /** Keeps a new repo, queued (status A), with the given fields; {@code data}: its id. */
    public static Map<String, Object> createRepo(String paramJson) {
        JSONObject param = JSON.parseObject(paramJson);
        DynamicObject repo = new DynamicObject(new DynamicObjectType(REPO));
        param.forEach((k, v) -> repo.set(k.toLowerCase(), v instanceof JSON ? v.toString() : v));
        repo.set("status", "A");
        MemoryStore.save(repo);
        return answer("success", repo.getPkValue());
    }

    /** {@code data}: the repo's fields, its status among them. */
    public static Map<String, Object> queryRepoInfo(Long repoId) {
        DynamicObject repo = MemoryStore.find(REPO, repoId);
        return repo == null ? answer("repo " + repoId + " not found", null) : answer("success", PlatformRunner.toJson(repo));
    }

    /** {@code data}: whether the repo was there. */
    public static Map<String, Object> deleteRepoById(Long repoId) {
        return answer("success", MemoryStore.delete(REPO, repoId));
    }

    private static Map<String, Object> answer(String errMsg, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("errMsg", errMsg);
        result.put("data", data);
        return result;
    }
}
