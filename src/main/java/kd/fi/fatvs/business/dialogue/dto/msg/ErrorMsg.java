/*
 * Message body for an error reply. Its type starts as text, not error, and setContent returns the
 * instance so building the message can be chained.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import kd.fi.fatvs.business.dialogue.constants.AgentMsgType;

public class ErrorMsg extends AgentMsg{
    private static final long serialVersionUID = 1L;
    private AgentMsgType type = AgentMsgType.text;
    private Object content = new Object();

    @Override
    public AgentMsgType getType() {
        return type;
    }

    @Override
    public void setType(AgentMsgType type) {
        this.type = type;
    }

    public Object getContent() {
        return content;
    }

    public ErrorMsg setContent(Object content) {
        this.content = content;
        return this;
    }
}
