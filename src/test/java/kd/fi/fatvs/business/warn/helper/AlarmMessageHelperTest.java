/*
 * Tests the alarm helper. queryAlarmList reads an employee's alarms, sets each one's status from
 * its warn detail, and fills in the skill and index names. queryEmployeeDailyData adds up the
 * employee's runtime data for today only.
 */
package kd.fi.fatvs.business.warn.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.PlatformRunner;
import kd.fi.fatvs.business.core.dto.interaction.FATVSDailyDTO;
import kd.fi.fatvs.business.core.dto.interaction.FATVSWarnInfoDTO;

class AlarmMessageHelperTest {

    @Test
    void alarmsAreRecheckedAgainstTheirDetail() throws Exception {
        // Seeds from an example file whose path is relative to the working directory.
        PlatformRunner.seed(JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("examples/alarms-and-daily-report.json")), StandardCharsets.UTF_8)));

        List<FATVSWarnInfoDTO> alarms = AlarmMessageHelper.queryAlarmList(2001L);

        assertEquals(2, alarms.size());
        // The first alarm, 12.5 against a warning value of 10, is set to status "1".
        assertEquals("1", alarms.get(0).getAlarmStatus());
        assertEquals(0, new BigDecimal("12.5").compareTo(alarms.get(0).getIndexValue()));
        assertEquals(0, BigDecimal.TEN.compareTo(alarms.get(0).getAlarmValue()));
        assertEquals("发票查验", alarms.get(0).getWarnSkill());
        assertEquals("查验失败率", alarms.get(0).getWarnIndex());
        // The second alarm, 8% in the example, is set to status "0".
        assertEquals("0", alarms.get(1).getAlarmStatus());
        // Employee 2002 has no alarms.
        assertEquals(0, AlarmMessageHelper.queryAlarmList(2002L).size());
    }

    @Test
    void dailyDataSumsTodaysRunsOfTheEmployee() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Midnight today, so the row falls in today.
        String today = format.format(new Date()).substring(0, 10) + " 00:00:00";
        // A time two days back, outside today.
        String yesterday = format.format(new Date(System.currentTimeMillis() - 86400000L * 2));
        PlatformRunner.seed(JSON.parseObject("{\"entities\":{\"fatvs_skill_runtimedata\":["
                + "{\"employee\":{\"id\":2001},\"begintime\":\"" + today + "\",\"totalcount\":10,\"peoplework\":1.234},"
                + "{\"employee\":{\"id\":2001},\"begintime\":\"" + today + "\",\"totalcount\":3,\"peoplework\":0.5},"
                + "{\"employee\":{\"id\":2002},\"begintime\":\"" + today + "\",\"totalcount\":7,\"peoplework\":9},"
                + "{\"employee\":{\"id\":2001},\"begintime\":\"" + yesterday + "\",\"totalcount\":5,\"peoplework\":9}]}}"));

        FATVSDailyDTO daily = AlarmMessageHelper.queryEmployeeDailyData(2001L);

        // Only the two rows of employee 2001 from today count: 10 + 3 = 13.
        assertEquals(new BigDecimal("13"), daily.getHandleCount());
        // The saved hours come from the same two rows, at two decimals.
        assertEquals(new BigDecimal("13.87"), daily.getSaveHourCount());
    }
}
