// Stand-in for the SDK's SkillRunExtResult: what one window of an extension plug-in reports (counts, period, indicators),
// the same members as the platform's SkillRunResult.
package kd.sdk.fi.fatvs.extpoint.skill;

import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;

public class SkillRunExtResult extends SkillRunResult {
}
