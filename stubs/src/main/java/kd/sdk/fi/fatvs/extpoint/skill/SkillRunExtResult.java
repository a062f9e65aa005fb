// Stand-in for the SDK's SkillRunExtResult: what one window of an extension plug-in reports (counts, period, indicators).
package kd.sdk.fi.fatvs.extpoint.skill;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SkillRunExtResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String skillNum;
    private Integer totalCount;
    private Integer failCount;
    private Date date;
    private Date startTime;
    private Date endTime;
    private List<Map<String, String>> data;

    public String getSkillNum() {
        return skillNum;
    }

    public void setSkillNum(String skillNum) {
        this.skillNum = skillNum;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getFailCount() {
        return failCount;
    }

    public void setFailCount(Integer failCount) {
        this.failCount = failCount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public List<Map<String, String>> getData() {
        return data;
    }

    public void setData(List<Map<String, String>> data) {
        this.data = data;
    }
}
