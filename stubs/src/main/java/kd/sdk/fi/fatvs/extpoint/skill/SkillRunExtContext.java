// Stand-in for the SDK's SkillRunExtContext: the skill and window an extension plug-in pulls, with the result to fill.
package kd.sdk.fi.fatvs.extpoint.skill;

import java.io.Serializable;
import java.util.Date;

public class SkillRunExtContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long skillId;
    private String skillNum;
    private Date startTime;
    private Date endTime;
    private SkillRunExtResult skillResult;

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

    public SkillRunExtResult getSkillResult() {
        return skillResult;
    }

    public void setSkillResult(SkillRunExtResult skillResult) {
        this.skillResult = skillResult;
    }
}
