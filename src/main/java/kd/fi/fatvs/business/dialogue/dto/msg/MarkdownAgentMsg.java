/*
 * Agent message whose body is markdown text. The type defaults to markdown and the content to an
 * empty string, so an untouched instance carries no null fields.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import kd.fi.fatvs.business.dialogue.constants.AgentMsgType;

public class MarkdownAgentMsg extends AgentMsg {
    private static final long serialVersionUID = 1L;
    private AgentMsgType type = AgentMsgType.markdown;
    private String content = "";

    @Override
    public AgentMsgType getType() {
        return type;
    }

    @Override
    public void setType(AgentMsgType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
