/*
 * Runs the skill alarm push task on the example data. Of the two alarms, only the one above its
 * warning value is sent. It goes as one message to the group's receiving user, 101, with the alarm
 * id under "systemNotice" and the employee's image address in the content. seedExample is shared
 * with other tests in the package.
 */
package kd.fi.fatvs.business.warn.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.stub.PlatformRunner;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class SkillAlarmMessagePushTaskTest {

    /** Seeds the example: one employee, one warn detail (above 10%), alarms at 12.5% and 8%. */
    static void seedExample() throws Exception {
        // The path is relative to the working directory.
        PlatformRunner.seed(JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("examples/alarms-and-daily-report.json")), StandardCharsets.UTF_8)));
    }

    @Test
    void onlyTheBrokenRuleIsSentToTheGroupUsersWhoReceive() throws Exception {
        seedExample();

        new SkillAlarmMessagePushTask().execute(RequestContext.get(), new HashMap<>());

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(1, sent.size());
        assertEquals(Collections.singletonList(101L), sent.get(0).getUserIds());
        // 7001 is the id of the alarm above its warning value.
        assertEquals(7001L, ((Map<?, ?>) sent.get(0).getParams().get("systemNotice")).get("alarmId"));
        String content = sent.get(0).getMessageContent().getLocaleValue();
        assertTrue(content.contains("发票查验的查验失败率高于警戒值"), content);
        assertTrue(content.contains("http://127.0.0.1:8080/ierp/images/pc/emp_2001.png"), content);
    }
}
