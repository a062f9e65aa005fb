/*
 * Plain-text message, typed text by default. Its content may be any object and starts as a fresh
 * placeholder object; setContent returns the instance for chaining.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import kd.fi.fatvs.business.dialogue.constants.AgentMsgType;

public class TextAgentMsg extends AgentMsg{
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

    public TextAgentMsg setContent(Object content) {
        this.content = content;
        return this;
    }
}
