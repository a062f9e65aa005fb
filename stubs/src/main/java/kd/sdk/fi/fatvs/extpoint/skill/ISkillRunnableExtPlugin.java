// Stand-in for the SDK's ISkillRunnableExtPlugin: the extension point that pulls a non-preset skill's data and shows it.
package kd.sdk.fi.fatvs.extpoint.skill;

public interface ISkillRunnableExtPlugin {

    SkillRunExtResult pullData(SkillRunExtContext context);

    default void showSkillIndicator(SkillIndicatorParam indicatorParam) {
    }

    default void showSkillRunAnalysisPage(SkillRunAnalysisPageParam pageParam) {
    }
}
