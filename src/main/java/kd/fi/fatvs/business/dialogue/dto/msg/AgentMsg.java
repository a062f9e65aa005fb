/*
 * Abstract base for agent replies shown in the dialogue window; each subclass stores and exposes
 * its own display type.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import java.io.Serializable;

import kd.fi.fatvs.business.dialogue.constants.AgentMsgType;

/**
 * agent返回给对话窗口的消息，按类型展示
 */
public abstract class AgentMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract AgentMsgType getType();

    public abstract void setType(AgentMsgType type);
}
