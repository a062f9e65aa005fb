/*
 * Checks that the action reads the access-log id cached for the current user and skill, marks that
 * log successful and removes the cache entry, so a repeat invoke saves nothing more.
 */
package kd.fi.gptas.business.accesslog.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;

class SkillAccesslogGPTActionTest {

    /**
     * The key is the prefix, the skill number and the user id, and user 5 is the seeded current
     * user.
     */
    private static final String KEY = "GPTAS_SKILLACCESSLOG_CACHE_KEY:AI_CUSTOMER_SERVICE:5";

    private static void seed(String cache) {
        PlatformRunner.seed(JSON.parseObject("{'context':{'currUserId':5},'cache':{" + cache + "},'entities':{"
                + "'gptas_skillaccesslog':[{'id':61,'userid':5,'skillnumber':'AI_CUSTOMER_SERVICE','result':false}]}}"));
    }

    @Test
    void marksTheCachedAccessSuccessfulOnce() {
        seed("'" + KEY + "':'61'");

        new SkillAccesslogGPTAction().invokeAction("AI_CUSTOMER_SERVICE", Collections.emptyMap());

        assertTrue(BusinessDataServiceHelper.loadSingle(61L, "gptas_skillaccesslog").getBoolean("result"));
        assertNull(CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().get(KEY));
        // The entry is gone now, so this call is expected not to save and the saved count stays 1.
        new SkillAccesslogGPTAction().invokeAction("AI_CUSTOMER_SERVICE", Collections.emptyMap());
        assertEquals(1, MemoryStore.getSaved().size());
    }

    @Test
    void accessWithoutCachedIdChangesNothing() {
        // The entry belongs to user 6, not current user 5, so nothing is expected to be saved.
        seed("'" + KEY.replace(":5", ":6") + "':'61'");

        new SkillAccesslogGPTAction().invokeAction("AI_CUSTOMER_SERVICE", Collections.emptyMap());

        assertTrue(MemoryStore.getSaved().isEmpty());
    }
}
