/*
 * Confirmation-form message made of a prompt text and a list of control descriptions, each a
 * string-keyed map. The text and control setters return the instance so they can be chained.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.fi.fatvs.business.dialogue.constants.AgentMsgType;

public class FormAgentMsg extends AgentMsg {
    private static final long serialVersionUID = 1L;
    private AgentMsgType type = AgentMsgType.form;
    private String text = "";
    /**
     * Starts as an empty list. setControls stores the list it is given in place of this one.
     */
    private List<Map<String,Object>> controls = new ArrayList<>();


    @Override
    public AgentMsgType getType() {
        return type;
    }

    @Override
    public void setType(AgentMsgType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public FormAgentMsg setText(String text) {
        this.text = text;
        return this;
    }
    public List<Map<String, Object>> getControls() {
        return controls;
    }

    public FormAgentMsg setControls(List<Map<String, Object>> controls) {
        this.controls = controls;
        return this;
    }
}
