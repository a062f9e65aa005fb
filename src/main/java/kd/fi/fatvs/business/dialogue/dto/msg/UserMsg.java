/*
 * User input from the dialogue window; content starts as an empty string rather than null.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import java.io.Serializable;

/**
 * 用户在对话窗口的输入
 */
public class UserMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
