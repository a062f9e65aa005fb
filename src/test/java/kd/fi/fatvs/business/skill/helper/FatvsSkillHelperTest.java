/*
 * Runs the skill and operation-record helpers against seeded in-memory data and checks what they
 * read and write. The first test moves a skill between offices, asks whether lists of skills are
 * distributed or cancelled, and counts warning details per skill. The second saves an operation
 * record and reads it back from the store.
 */
package kd.fi.fatvs.business.skill.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;

class FatvsSkillHelperTest {

    @Test
    void officeMoveDistributionChecksAndWarnLookups() {
        // Skill 11 is distributed ("1") and skill 12 is not. Skill 11 has one enabled and one
        // disabled warning detail, and skill 12 has one enabled detail.
        PlatformRunner.seed(JSON.parseObject("{\"context\":{\"userName\":\"admin\"},\"entities\":{"
                + "\"fatvs_office\":[{\"id\":1},{\"id\":2}],"
                + "\"fatvs_skill\":[{\"id\":11,\"office\":{\"id\":1},\"distributestatus\":\"1\"},"
                + "{\"id\":12,\"office\":{\"id\":1},\"distributestatus\":\"0\"}],"
                + "\"fatvs_warndetail\":[{\"id\":21,\"skill\":{\"id\":11},\"enable\":\"1\"},"
                + "{\"id\":22,\"skill\":{\"id\":11},\"enable\":\"0\"},{\"id\":23,\"skill\":{\"id\":12},\"enable\":\"1\"}]}}"));

        FatvsSkillHelper.adjustOffice(11L, 2L);
        assertEquals(2L, BusinessDataServiceHelper.loadSingle(11L, "fatvs_skill").getLong("office_id"));

        // The pair passes because skill 11 alone is distributed, so one distributed skill in the
        // list is enough.
        assertTrue(FatvsSkillHelper.skillAlreadyDistribute(Arrays.asList(11L, 12L)));
        assertFalse(FatvsSkillHelper.skillAlreadyDistribute(Arrays.asList(12L)));
        assertTrue(FatvsSkillHelper.skillAlreadyCancelDistribute(Arrays.asList(12L)));
        assertFalse(FatvsSkillHelper.skillAlreadyCancelDistribute(Arrays.asList(11L)));

        assertEquals(2, FatvsSkillHelper.getSkillWarn(11L).length);
        assertEquals(1, FatvsSkillHelper.getSkillWarnEnable(11L).length);
        // 3 counts every warning detail of both skills, enabled or not: two of skill 11 plus one
        // of skill 12.
        assertEquals(3, FatvsSkillHelper.getSkillWarnList(Arrays.asList(11L, 12L)).length);
    }

    @Test
    void operationRecordIsWrittenForTheCurrentUser() {
        PlatformRunner.seed(JSON.parseObject("{\"context\":{\"userName\":\"admin\"}}"));

        LogOpRecordHelper.saveOpRecord("distribute", "skills 11, 12", "fatvs_skill");

        DynamicObject record = MemoryStore.getSaved().get(0);
        assertEquals("fatvs_op_record", record.getDataEntityType().getName());
        assertEquals("admin", record.getString("username"));
        assertEquals("skills 11, 12", record.getString("opdesc"));
        assertTrue(record.getDate("opdate") != null);
    }
}
