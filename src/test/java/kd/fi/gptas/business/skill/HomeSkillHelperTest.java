/*
 * Checks the home-page skill helper on seeded skills plus cards, options, GPT tasks and form names
 * inserted by SQL into routes fi, aidb and sys.meta. Both tests expect the count of open data sets
 * to end where it began, so the helper must close each data set it opens.
 */
package kd.fi.gptas.business.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.algo.OpenDataSets;
import kd.bos.stub.PlatformRunner;

class HomeSkillHelperTest {

    @BeforeEach
    void seed() {
        PlatformRunner.seed(JSON.parseObject("{'entities':{'gptas_skill':["
                + "{'id':1,'number':'S1','description':'b','gpttaskid':801,'enable':'1'},"
                + "{'id':2,'number':'S2','description':'a','enable':'1'},{'id':3,'number':'S3','enable':'0'}],"
                + "'bos_devportal_bizapp':[{'id':'APP_GPTAS','number':'fgptas'}]},'sql':{"
                + "'fi':\"insert into t_gptas_skillcard values (1, 11, 1, '卡片', 'bill');"
                + " insert into t_gptas_skillcardoption values (11, 21, 1, 'o1', '选项1', '{}', '2026-01-01 00:00:00'),"
                + " (11, 22, 2, 'o2', '选项2', '{}', '2026-01-02 00:00:00')\","
                + "'aidb':\"insert into t_gai_process values (801, '报销任务', 'C', '1'), (802, '草稿', 'A', '1'), (803, '停用', 'C', '0');"
                + " insert into t_gai_process_app values (1, 802, 'OTHER'), (2, 803, 'OTHER'), (3, 803, 'APP_GPTAS')\","
                + "'sys.meta':\"insert into t_meta_formdesign_l values ('1', 'F', 'gptas_home', 'en_US', 'Home'),"
                + " ('2', 'F', 'gptas_home', 'zh_CN', '首页')\"}}"));
    }

    @Test
    void skillsCardsAndOptionsWithTheUsedOptionFirst() throws Exception {
        int open = OpenDataSets.count();
        // Disabled S3 is left out, and S2 before S1 matches their descriptions a and b.
        assertEquals("[S2, S1]", HomeSkillHelper.getSkillList().stream().map(s -> s.getString("number"))
                .collect(Collectors.toList()).toString());
        assertEquals(801L, HomeSkillHelper.getSkillDetail(1).getLong("gpttaskid"));
        assertEquals(801L, HomeSkillHelper.getSkillDetailbyQuery(1).getLong("gpttaskid"));
        assertEquals("bill", HomeSkillHelper.getSkillCardDetail(11).get("datatabletype"));
        assertNull(HomeSkillHelper.getSkillCardDetail(12));
        // Option 22, dated a day after 21, comes first.
        assertEquals("[22, 21]", HomeSkillHelper.getSkillCardOptions(11).stream().map(o -> o.get("detailid"))
                .collect(Collectors.toList()).toString());

        // Marking option 21 as used puts it ahead of 22.
        assertTrue(HomeSkillHelper.saveSkillCardOptionUp(21));

        assertEquals("[21, 22]", HomeSkillHelper.getSkillCardOptions(11).stream().map(o -> o.get("detailid"))
                .collect(Collectors.toList()).toString());
        assertEquals(2L, HomeSkillHelper.getSkillCardOptionDetail(22).get("seq"));
        assertNull(HomeSkillHelper.getSkillCardOptionDetail(23));
        assertEquals(open, OpenDataSets.count());
    }

    @Test
    void gptTasksTheirAppsAndFormNames() throws Exception {
        int open = OpenDataSets.count();
        // Task 801 is at status C and enabled, while 803 is at C but disabled.
        assertTrue(HomeSkillHelper.getGPTTask(801));
        assertFalse(HomeSkillHelper.getGPTTask(803));
        // By their app rows, 801 has none, 802 only OTHER, and 803 one row of APP_GPTAS, the app
        // of number fgptas, and only 802 is expected false.
        assertTrue(HomeSkillHelper.hasGPTTaskPrei(801));
        assertFalse(HomeSkillHelper.hasGPTTaskPrei(802));
        assertTrue(HomeSkillHelper.hasGPTTaskPrei(803));
        assertEquals("报销任务", HomeSkillHelper.getGPTTaskDetail(801).get("desc"));
        // Task 802, at status A, is expected to give an empty map.
        assertTrue(HomeSkillHelper.getGPTTaskDetail(802).isEmpty());
        // The zh_CN name is expected over en_US, and an unknown form gives an empty string.
        assertEquals("首页", HomeSkillHelper.getMetaName("gptas_home"));
        assertEquals("", HomeSkillHelper.getMetaName("none"));
        assertEquals(open, OpenDataSets.count());
    }
}
