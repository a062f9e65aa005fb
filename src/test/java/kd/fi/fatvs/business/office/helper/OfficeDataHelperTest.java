/*
 * Checks the office overview built by OfficeDataHelper: office order, unlocked skill ratio, summed
 * efficiency and savings, and each employee's figures, warnings and avatar. It also checks last
 * month's star. The seed holds two offices, two employees in office 1, and three runs of skill 11:
 * two dated in the previous month and one dated now. The second test first moves skill 11's runs
 * to office 2 and checks that the totals follow them.
 */
package kd.fi.fatvs.business.office.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.PlatformRunner;
import kd.fi.fatvs.business.office.dto.OfficeDTO;
import kd.fi.fatvs.business.office.dto.OfficeEmployeeDO;
import kd.fi.fatvs.business.skill.helper.SkillRuntimeDataServiceHelper;
import kd.fi.fatvs.common.cache.FatvsDistributeCache;
import kd.fi.fatvs.common.utils.DateUtils;

class OfficeDataHelperTest {

    /**
     * Builds one run of skill 11 in office 1 for the given employee, formatting begin as text.
     */
    private static String run(long employee, double peoplework, double savemoney, Date begin) {
        return "{\"skill\":{\"id\":11},\"office\":{\"id\":1},\"employee\":{\"id\":" + employee + "},\"peoplework\":" + peoplework
                + ",\"savemoney\":" + savemoney + ",\"begintime\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(begin) + "\"}";
    }

    private static void seed() {
        // One hour past the instant getFirstMonthDay(now, 1) returns, which keeps the run off the
        // exact boundary.
        Date lastMonth = new Date(DateUtils.getFirstMonthDay(new Date(), 1).getTime() + 3600000L);
        PlatformRunner.seed(JSON.parseObject("{\"entities\":{"
                + "\"fatvs_office\":[{\"id\":1,\"name\":\"财务部\",\"seqshow\":10},{\"id\":2,\"name\":\"税务部\",\"seqshow\":2}],"
                + "\"fatvs_skill\":[{\"id\":11,\"office\":{\"id\":1},\"unlockstatus\":\"1\"},"
                + "{\"id\":12,\"office\":{\"id\":1},\"unlockstatus\":\"0\"}],"
                + "\"fatvs_employee\":["
                + "{\"id\":2001,\"name\":\"A\",\"office\":{\"id\":1},\"entrystatus\":\"1\",\"usertype\":\"1\",\"image\":\"p.png\"},"
                + "{\"id\":2002,\"name\":\"B\",\"office\":{\"id\":1},\"entrystatus\":\"1\",\"position\":{\"id\":9,\"name\":\"会计\"}}],"
                + "\"fatvs_warndetail\":[{\"id\":31,\"employee\":{\"id\":2001}}],"
                + "\"fatvs_alarmmessage\":[{\"id\":41,\"warndetailid\":31,\"alarmstatus\":\"1\"}],"
                + "\"fatvs_skill_runtimedata\":[" + run(2001, 1.5, 100, lastMonth) + ","
                + run(2002, 2.25, 50, lastMonth) + "," + run(2002, 1, 0.555, new Date()) + "]}}"));
        // Clears the cached star employee so queryOfficeData recomputes it instead of reading a
        // value left by an earlier test.
        FatvsDistributeCache.remove("fatvs_employee_star");
    }

    @Test
    void overviewWithCountsFiguresWarningsAndLastMonthsStar() {
        seed();
        List<OfficeDTO> offices = OfficeDataHelper.queryOfficeData();

        assertEquals(2, offices.size());
        // Office 2 (seqshow 2) comes before office 1 (seqshow 10), so finance is at index 1.
        OfficeDTO finance = offices.get(1);
        assertEquals("1", finance.getImgUrl());
        // Skill 11 is unlocked and 12 is not, giving 1 of 2.
        assertEquals("1/2", finance.getInfo().getUnlockSkill().get("value"));
        // 1.5 + 2.25 + 1 = 4.75 person-days, and 100 + 50 + 0.555 = 150.555 is shown rounded as
        // 150.56.
        assertEquals("4.75人天", finance.getInfo().getSaveAllEfficiency().get("value"));
        assertEquals("150.56元", finance.getInfo().getSaveAllEconomy().get("value"));
        List<OfficeEmployeeDO> employees = finance.getInfo().getEmployee();
        // 2002 comes first and is the star, with last-month peoplework of 2.25 against 2001's 1.5.
        // Its own total is 2.25 + 1 = 3.25.
        assertEquals(2002L, employees.get(0).getId());
        assertTrue(employees.get(0).isStar());
        assertEquals("会计", employees.get(0).getPosition());
        assertEquals("约节约人效3.25人天", employees.get(0).getSaveEfficiency());
        // Employee 2001 is warned through warn detail 31 and alarm message 41, which has status
        // "1".
        assertTrue(employees.get(1).isWarn());
        assertFalse(employees.get(0).isWarn());
        assertEquals("http://127.0.0.1:8080/ierp/p.png", employees.get(1).getAvatar());
        assertEquals("0", offices.get(0).getStatus());
        // The computed star is written back to the cache.
        assertEquals(2002L, FatvsDistributeCache.get("fatvs_employee_star", Long.class));
        // The highest seqshow among the offices.
        assertEquals(10, OfficeDataHelper.getMaxSeqShow());
    }

    @Test
    void skillsRowsMovedToAnotherOfficeCountThere() {
        seed();
        // Moves skill 11's runs from office 1 to office 2, so all 4.75 person-days now count for
        // office 2.
        SkillRuntimeDataServiceHelper.adjustSkillRuntimeData(11, 1, 2);

        List<OfficeDTO> offices = OfficeDataHelper.queryOfficeData();

        assertEquals("0人天", offices.get(1).getInfo().getSaveAllEfficiency().get("value"));
        assertEquals("4.75人天", offices.get(0).getInfo().getSaveAllEfficiency().get("value"));
    }
}
