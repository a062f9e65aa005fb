/*
 * Serializable holder for what an interactive large screen starts with: a wait time, title images,
 * a list of prompt entries and figure parameters. Accessors only store and return these fields, so
 * null stays null. toString prints all four fields for logging.
 */
package kd.fi.fatvs.business.core.dto.smart;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 交互大屏初始化信息：等待时间、标题图片（logo、背景）、提示语集合、形象参数
 */
public class InteractInfoDO implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable while the field set stays
     * unchanged.
     */
    private static final long serialVersionUID = 3215785413601572843L;

    //等待时间（秒）
    private String waitTime;

    //标题图片：logUrl、bgUrl
    private Map<String, Object> title;

    //提示语集合：title、describe、picture
    private List<Map<String, Object>> content;

    //形象参数
    private Map<String, Object> figureParam;

    @Override
    public String toString() {
        // Map and list contents print through their own toString, so nested entries appear inline.
        return "InteractInfoDO{" +
                "waitTime='" + this.waitTime + '\'' +
                ", title=" + this.title +
                ", content=" + this.content +
                ", figureParam=" + this.figureParam +
                '}';
    }

    public String getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(String waitTime) {
        this.waitTime = waitTime;
    }

    public Map<String, Object> getTitle() {
        return title;
    }

    public void setTitle(Map<String, Object> title) {
        this.title = title;
    }

    public List<Map<String, Object>> getContent() {
        return content;
    }

    public void setContent(List<Map<String, Object>> content) {
        this.content = content;
    }

    public Map<String, Object> getFigureParam() {
        return figureParam;
    }

    public void setFigureParam(Map<String, Object> figureParam) {
        this.figureParam = figureParam;
    }
}
