/*
 * Handles a chat message arriving on a dialogue session: it looks up the skill by number, records
 * the user's text, creates the skill's chat implementation by reflection and asks it for replies.
 * The replies, or a single error message when no implementation can be created, are turned into
 * JSON, pushed back to the same identifyType session and stored as the robot's history. The user
 * history is saved before the skill is called, so the user's text is kept even when the skill
 * cannot chat.
 */
package kd.fi.fatvs.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.msgjet.MsgSendFactory;
import kd.bos.msgwatch.MsgWatchListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.dialogue.AbsSkillAchieve;
import kd.fi.fatvs.business.dialogue.FatvsDialogueHelper;
import kd.fi.fatvs.business.dialogue.dto.msg.AgentMsg;
import kd.fi.fatvs.business.dialogue.dto.msg.ErrorMsg;
import kd.fi.fatvs.business.dialogue.dto.msg.UserMsg;

/**
 * 对话窗口的消息监听：用户消息 {"employeeId":"", "skillType":"技能编码", "msg":[{"content":"..."}]}
 * 交给技能实现，回复推送到会话（identifytype）并保存对话历史
 */
public class DialogueWSHandler implements MsgWatchListener {
    private static final Log log = LogFactory.getLog(DialogueWSHandler.class);

    @Override
    public void onMessage(String identifyType, String message) {
        JSONObject json = JSON.parseObject(message);
        String skillNumber = json.getString("skillType");
        String msg = json.getString("msg");
        DynamicObject skill = BusinessDataServiceHelper.loadSingle("fatvs_skill",
                new QFilter("number", "=", skillNumber).toArray());
        // An unknown skill number leaves skillId null, and both history saves still run with that
        // null.
        String skillId = skill == null ? null : String.valueOf(skill.getPkValue());
        FatvsDialogueHelper.saveUserChatHistory(identifyType, skillId, msg);
        List<AgentMsg> agentMsgs;
        String classPath = FatvsDialogueHelper.getSkillGPTClassPath(skillNumber);
        try {
            if (StringUtils.isEmpty(classPath)) {
                // An empty class path is sent into the same catch as a failed class load, so both
                // cases give the same error reply.
                throw new ClassNotFoundException(skillNumber);
            }
            AbsSkillAchieve achieve = (AbsSkillAchieve) Class.forName(classPath).getDeclaredConstructor().newInstance();
            achieve.skill = skill;
            UserMsg userMsg = new UserMsg();
            // Only the first element of the msg array is read, so msg must be a JSON array holding
            // at least one object.
            userMsg.setContent(JSON.parseArray(msg).getJSONObject(0).getString("content"));
            agentMsgs = achieve.chat(json.getString("employeeId"), identifyType, userMsg);
        } catch (ReflectiveOperationException e) {
            log.error("对话技能实现类不存在：" + classPath, e);
            agentMsgs = Collections.singletonList(new ErrorMsg().setContent(
                    ResManager.loadKDString("该技能暂不支持对话", "DialogueWSHandler_0", "fi-fatvs-business")));
        }
        String reply = JSON.toJSONString(agentMsgs);
        MsgSendFactory.getSender().send(identifyType, reply);
        FatvsDialogueHelper.saveRobotHistory(identifyType, skillId, reply);
    }
}
