/*
 * Runs the daily report task once against seed data from examples/alarms-and-daily-report.json and
 * checks the messages it sends through the message center. The seed is expected to produce exactly
 * one message. That message is addressed to users 101 and 102, marked as system notice business
 * type 1, and names the employee 小财 in its title and content.
 */
package kd.fi.fatvs.business.employee.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.stub.PlatformRunner;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class EmployeeDailyReportTaskTest {

    @Test
    void oneReportPerEmployeeToItsSubscribers() throws Exception {
        PlatformRunner.seed(JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("examples/alarms-and-daily-report.json")), StandardCharsets.UTF_8)));

        new EmployeeDailyReportTask().execute(RequestContext.get(), new HashMap<>());

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(1, sent.size());
        // Recipients are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(101L, 102L)), new HashSet<>(sent.get(0).getUserIds()));
        assertEquals(1, ((Map<?, ?>) sent.get(0).getParams().get("systemNotice")).get("bizType"));
        assertTrue(sent.get(0).getMessageTitle().getLocaleValue().contains("来自小财的提醒"));
        assertTrue(sent.get(0).getMessageContent().getLocaleValue().contains("<span>小财</span>"));
    }
}
