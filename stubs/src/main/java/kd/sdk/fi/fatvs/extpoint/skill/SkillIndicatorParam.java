// Stand-in for the SDK's SkillIndicatorParam: the view, skill and indicator an extension plug-in shows.
package kd.sdk.fi.fatvs.extpoint.skill;

import kd.bos.form.IFormView;

public class SkillIndicatorParam {

    private final IFormView view;
    private final String skillNum;
    private final String indicatorNum;

    public SkillIndicatorParam(IFormView view, String skillNum, String indicatorNum) {
        this.view = view;
        this.skillNum = skillNum;
        this.indicatorNum = indicatorNum;
    }

    public IFormView getView() {
        return view;
    }

    public String getSkillNum() {
        return skillNum;
    }

    public String getIndicatorNum() {
        return indicatorNum;
    }
}
