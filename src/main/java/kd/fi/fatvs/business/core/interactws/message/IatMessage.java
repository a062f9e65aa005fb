/*
 * Carries one speech recognition outcome: a success flag, a return code, the source, the text, and
 * whether this is the final or an intermediate result. On failure the text field holds the error
 * message instead of recognised words.
 */
package kd.fi.fatvs.business.core.interactws.message;

/**
 * IatMessage
 *语音识别的结果
 */
public class IatMessage {

    /**
     * 是否识别成功
     */
    private boolean success;

    /**
     * 返回码，0为成功
     */
    private int code;

    /**
     * 识别来源
     */
    private String source;

    /**
     * 识别文本（失败时为错误信息）
     */
    private String text;

    /**
     * 1-最后一次结果，0-中间结果
     */
    private int status;

    /**
     * Leaves success false, code 0, status 0 (an intermediate result) and both strings null.
     */
    public IatMessage() {
    }

    /**
     * Sets every field at once, in the order success, code, source, text, status.
     */
    public IatMessage(boolean success, int code, String source, String text, int status) {
        this.success = success;
        this.code = code;
        this.source = source;
        this.text = text;
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
