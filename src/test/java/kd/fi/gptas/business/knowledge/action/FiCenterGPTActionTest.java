/*
 * Checks the action for a user querying knowledge: action center is expected to write the ids of
 * the repositories the user may query into the same parameter map, and each invoke here is
 * expected to save an access log whose id is cached for the user.
 */
package kd.fi.gptas.business.knowledge.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;

class FiCenterGPTActionTest {

    private static Map<String, String> invoke(long user, String action) {
        // Only user 5 has a role, R1 in org 100, which created area 41, and both of its
        // allocations are enabled and point at existing repositories.
        PlatformRunner.seed(JSON.parseObject("{'context':{'currUserId':" + user + "},'entities':{"
                + "'bos_user':[{'id':5,'roles':[{'org':100,'role':'R1'}]}],"
                + "'gptas_knowledge_area':[{'id':41,'createorg':{'id':100}}],"
                + "'gptas_klg_allocates':[{'id':51,'knowledgearea':{'id':41},'gairepo':{'id':301},'enable':'1'},"
                + "{'id':52,'knowledgearea':{'id':41},'gairepo':{'id':302},'enable':'1'}],"
                + "'gai_repo_info':[{'id':301},{'id':302}]}}"));
        Map<String, String> params = new HashMap<>();
        params.put("USER_INPUT", "hi");
        Map<String, String> returned = new FiCenterGPTAction().invokeAction(action, params);
        // The action is expected to return the map it was given, not a new one.
        assertSame(params, returned);
        return returned;
    }

    private static void assertAccessLogged(long user) {
        // Each invoke reseeds first, so the first saved object is taken to be the log of the
        // latest invoke.
        DynamicObject log = MemoryStore.getSaved().get(0);
        assertEquals("gptas_skillaccesslog", log.getDataEntityType().getName());
        assertEquals(user, log.getLong("userid"));
        assertEquals("AI_CUSTOMER_SERVICE", log.getString("skillnumber"));
        assertFalse(log.getBoolean("result"));
        // This is the key SkillAccesslogGPTAction reads to mark the log successful.
        assertEquals(log.getPkValue().toString(), CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache()
                .get("GPTAS_SKILLACCESSLOG_CACHE_KEY:AI_CUSTOMER_SERVICE:" + user));
    }

    @Test
    void centerReturnsTheReposTheUserMayQuery() {
        assertEquals("301,302", invoke(5, "center").get("MSG_OUTPUT"));
        assertAccessLogged(5);
    }

    @Test
    void userWithoutAreasGetsAnEmptyOutputAndOtherActionsPassThrough() {
        assertEquals("", invoke(6, "center").get("MSG_OUTPUT"));
        assertAccessLogged(6);

        Map<String, String> returned = invoke(5, "match");
        // Only USER_INPUT remains, because action match adds no output.
        assertEquals(1, returned.size());
        assertAccessLogged(5);
    }
}
