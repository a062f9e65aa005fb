/*
 * Image message with a source string and an extra content object, typed img by default. Unlike the
 * text and form messages, its setters return nothing, so they cannot be chained.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import kd.fi.fatvs.business.dialogue.constants.AgentMsgType;

public class ImgAgentMsg extends AgentMsg{
    private static final long serialVersionUID = 1L;
    private AgentMsgType type = AgentMsgType.img;
    private String src = "";
    private Object content = new Object();
    @Override
    public AgentMsgType getType() {
        return type;
    }

    @Override
    public void setType(AgentMsgType type) {
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
