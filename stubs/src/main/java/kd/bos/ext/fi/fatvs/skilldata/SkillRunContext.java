// Stand-in for the platform's SkillRunContext: the skill and window a skill plug-in pulls, with the result to fill.
package kd.bos.ext.fi.fatvs.skilldata;

import java.io.Serializable;
import java.util.Date;

public class SkillRunContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long skillId;
    private String skillNum;
    private Date startTime;
    private Date endTime;
    private SkillRunResult skillResult;

    public Long getSkillId() {
        return skillId;
    }

    public void setSkillId(Long skillId) {
        this.skillId = skillId;
    }

    public String getSkillNum() {
        return skillNum;
    }

    public void setSkillNum(String skillNum) {
        this.skillNum = skillNum;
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

    public SkillRunResult getSkillResult() {
        return skillResult;
    }

    public void setSkillResult(SkillRunResult skillResult) {
        this.skillResult = skillResult;
    }
}
