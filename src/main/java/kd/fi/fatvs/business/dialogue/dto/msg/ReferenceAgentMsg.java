/*
 * Reference message holding the cited sources shown as a footer after the answer.
 * IntelligentCustomer adds one after the markdown answer only when at least one reference was
 * found.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import java.util.ArrayList;
import java.util.List;

import kd.fi.fatvs.business.dialogue.constants.AgentMsgType;

public class ReferenceAgentMsg extends AgentMsg {
    private static final long serialVersionUID = 1L;
    private AgentMsgType type = AgentMsgType.reference;
    private List<RefContent> content = new ArrayList<>(1);

    public List<RefContent> getContent() {
        return content;
    }

    public void setContent(List<RefContent> content) {
        this.content = content;
    }

    @Override
    public AgentMsgType getType() {
        return type;
    }

    @Override
    public void setType(AgentMsgType type) {
        this.type = type;
    }
}
