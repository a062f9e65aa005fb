/*
 * Adds a validate check to SkillRunResult. It tests skill number, total count, fail count and date
 * in that order, and stops at the first null by throwing KDBizException with a localized "cannot
 * be empty" message that names the field.
 */
package kd.fi.fatvs.business.skill.dto;

import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;

public class SkillRuntimeDataDto extends SkillRunResult {
    private static final long serialVersionUID = 4585259197505175964L;

    public void validate(){
        Optional.ofNullable(this).map(SkillRunResult::getSkillNum).orElseThrow(() -> new KDBizException(getErrorMsg("skillNum")));
        Optional.ofNullable(this).map(SkillRunResult::getTotalCount).orElseThrow(() -> new KDBizException(getErrorMsg("totalCount")));
        Optional.ofNullable(this).map(SkillRunResult::getFailCount).orElseThrow(() -> new KDBizException(getErrorMsg("failCount")));
        Optional.ofNullable(this).map(SkillRunResult::getDate).orElseThrow(() -> new KDBizException(getErrorMsg("date")));
    }

    /**
     * paramName fills the %s slot; for example, a missing date produces the message with "date" in
     * it.
     */
    private String getErrorMsg(String paramName){
        return String.format(ResManager.loadKDString("%s参数不能为空","SkillDataDto_0","fi-fatvs-business"),paramName);
    }
}
