package kd.fi.fatvs.business.dialogue;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.fatvs.business.dialogue.dto.msg.AgentMsg;
import kd.fi.fatvs.business.dialogue.dto.msg.UserMsg;

/**
 * 技能实现抽象类
 */
public abstract class AbsSkillAchieve {

    /**
     * 技能明细对象
     */
    public DynamicObject skill;


    /**
     * 技能被开启时做的事情，初始化相关数据
     */
    public abstract List<AgentMsg> init(String employeeId, String identifyType);


    /**
     * 对技能的输入内容进行实现的回复
     */
    public abstract List<AgentMsg> chat(String employeeId, String identifyType, UserMsg msg);


    /**
     * 技能被关闭时做的事情
     */
    public abstract List<AgentMsg> end(String employeeId, String identifyType);
}
