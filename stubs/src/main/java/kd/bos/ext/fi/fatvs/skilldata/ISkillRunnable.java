// Stand-in for the platform's ISkillRunnable: a skill plug-in that pulls one window of a skill's runtime data.
package kd.bos.ext.fi.fatvs.skilldata;

public interface ISkillRunnable {

    SkillRunResult pullData(SkillRunContext context);
}
