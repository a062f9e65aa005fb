// Stand-in for the SDK's SkillRunAnalysisPageParam: the view an extension plug-in opens its analysis page in.
package kd.sdk.fi.fatvs.extpoint.skill;

import kd.bos.form.IFormView;

public class SkillRunAnalysisPageParam {

    private final IFormView view;

    public SkillRunAnalysisPageParam(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }
}
