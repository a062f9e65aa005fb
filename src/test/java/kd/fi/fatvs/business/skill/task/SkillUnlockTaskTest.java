/*
 * Runs the unlock task over skills of several unlock types. It checks each skill's status, whether
 * its unlock time moved from OLD_TIME, what was saved and the cached employee entry. In the cases
 * shown, type 1 with a license group locks and type 3 unlocks a locked skill. A missing license
 * group or empty app list leaves the status alone, and an unknown type stops the run before any
 * save.
 */
package kd.fi.fatvs.business.skill.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;

class SkillUnlockTaskTest {

    private static final String OLD_TIME = "2026-01-05 09:00:00";

    private static void seed(String... skills) {
        PlatformRunner.seed(JSON.parseObject("{\"cache\":{\"fatvs_employee_star\":\"2001\"},"
                + "\"entities\":{\"fatvs_skill\":[" + String.join(",", skills) + "]}}"));
    }

    private static String skill(long id, String type, String status, String extra) {
        return "{\"id\":" + id + ",\"number\":\"S" + id + "\",\"unlocktype\":\"" + type + "\",\"unlockstatus\":\""
                + status + "\",\"unlocktime\":\"" + OLD_TIME + "\"" + extra + "}";
    }

    private static DynamicObject load(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "fatvs_skill");
    }

    private static void run() {
        new SkillUnlockTask().execute(RequestContext.get(), new HashMap<>());
    }

    /**
     * True when the stored unlock time no longer equals OLD_TIME parsed as a date.
     */
    private static boolean timeChanged(long id) {
        return !JSON.parseObject('"' + OLD_TIME + '"', Date.class).equals(load(id).getDate("unlocktime"));
    }

    @Test
    void licensedTypesLockIsomerismUnlocksAndAllAreSaved() {
        seed(skill(1, "1", "1", ",\"licgroup\":{\"id\":501,\"number\":\"LIC_GROUP\"}"),
                skill(2, "2", "0", ",\"mulbelongapp\":[{\"fbasedataid\":{\"id\":\"ap_app\"}}]"),
                skill(3, "3", "0", ""),
                skill(4, "3", "1", ""));

        run();

        // The time moves only where the status changes: skill 1 goes from 1 to 0 and skill 3 from
        // 0 to 1, while skills 2 and 4 keep theirs.
        assertEquals("0", load(1).getString("unlockstatus"));
        assertTrue(timeChanged(1));
        assertEquals("0", load(2).getString("unlockstatus"));
        assertFalse(timeChanged(2));
        assertEquals("1", load(3).getString("unlockstatus"));
        assertTrue(timeChanged(3));
        assertEquals("1", load(4).getString("unlockstatus"));
        assertFalse(timeChanged(4));
        // All four are saved, changed or not, and the cached employee entry is removed.
        assertEquals(4, MemoryStore.getSaved().size());
        assertNull(FatvsDistributeCache.get("fatvs_employee_star"));
    }

    @Test
    void missingLicenseGroupOrAppsKeepsStatusButSaves() {
        // Skill 1 has no license group and skill 2 an empty app list.
        seed(skill(1, "1", "1", ""), skill(2, "2", "1", ",\"mulbelongapp\":[]"));

        run();

        assertEquals("1", load(1).getString("unlockstatus"));
        assertFalse(timeChanged(1));
        assertEquals("1", load(2).getString("unlockstatus"));
        assertFalse(timeChanged(2));
        assertEquals(2, MemoryStore.getSaved().size());
    }

    @Test
    void unknownTypeStopsTheRunBeforeAnySave() {
        seed(skill(1, "3", "0", ""), skill(2, "9", "0", ""));

        // Type 9 ends in a NullPointerException. Even skill 1, processed without trouble, is not
        // saved, and the cache entry stays.
        assertThrows(NullPointerException.class, SkillUnlockTaskTest::run);

        assertTrue(MemoryStore.getSaved().isEmpty());
        assertNotEquals(null, FatvsDistributeCache.get("fatvs_employee_star"));
    }
}
