/*
 * Serves as a test implementation of the skill run extension point. pullData fills the result
 * object carried by the context with four fixed indicator entries and fixed counts.
 * showSkillIndicator shows a success notification naming the skill and the indicator.
 * showSkillRunAnalysisPage opens the fatvs_op_record form inside the caller's view. The methods
 * share no state besides the static logger, and each reads only its own parameter object.
 */
package kd.fi.fatvs.business.skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.ReportShowParameter;
import kd.sdk.fi.fatvs.extpoint.skill.ISkillRunnableExtPlugin;
import kd.sdk.fi.fatvs.extpoint.skill.SkillIndicatorParam;
import kd.sdk.fi.fatvs.extpoint.skill.SkillRunAnalysisPageParam;
import kd.sdk.fi.fatvs.extpoint.skill.SkillRunExtContext;
import kd.sdk.fi.fatvs.extpoint.skill.SkillRunExtResult;

/**
 * <p>
 * 数据拉取实现测试类
 * </p>
 */
public class SkillRunnableExtPluginTestImpl implements ISkillRunnableExtPlugin {
    private static final Log log = LogFactory.getLog(SkillRunnableExtPluginTestImpl.class);

    @Override
    public SkillRunExtResult pullData(SkillRunExtContext runExtContext) {
        log.info("pull data:" + runExtContext);
        // The result comes from the context and is changed in place, so the caller gets back the
        // same instance it passed in.
        SkillRunExtResult skillResult = runExtContext.getSkillResult();
        runExtContext.getSkillId();
        String skillNum = runExtContext.getSkillNum();
        runExtContext.getStartTime();
        runExtContext.getEndTime();
        // Each indicator is a string map with name, value, valueType and number keys. Here
        // valueType "1" goes with percent strings and "0" with plain counts.
        Map<String, String> param1Map = new HashMap<>();
        param1Map.put("name", "autoRecoSuccessRate");
        param1Map.put("value", "10%");
        param1Map.put("valueType", "1");
        param1Map.put("number", "zddzcgl");

        Map<String, String> param2Map = new HashMap<>();
        param2Map.put("name", "queueTask");
        param2Map.put("value", "260");
        param2Map.put("valueType", "0");
        param2Map.put("number", "pdrw");

        Map<String, String> param3Map = new HashMap<>();
        param3Map.put("name", "haha");
        param3Map.put("value", "77%");
        param3Map.put("valueType", "1");
        param3Map.put("number", "hh");

        Map<String, String> param4Map = new HashMap<>();
        param4Map.put("name", "lalala");
        param4Map.put("value", "33");
        param4Map.put("valueType", "0");
        param4Map.put("number", "lll");

        // The list keeps insertion order, so the indicators reach setData in the order param1 to
        // param4.
        List<Map<String, String>> list = new ArrayList<>();
        list.add(param1Map);
        list.add(param2Map);
        list.add(param3Map);
        list.add(param4Map);


        skillResult.setData(list);
        // The run date is taken from the context's start time, not its end time.
        skillResult.setDate(runExtContext.getStartTime());
        skillResult.setSkillNum(skillNum);
        // The counts are fixed: 20 failures out of 2000 runs, whatever the context holds.
        skillResult.setFailCount(20);
        skillResult.setTotalCount(2000);
        return skillResult;
    }

    public void showSkillIndicator(SkillIndicatorParam indicatorParam) {
        log.info("show skill indicator:" + indicatorParam);
        IFormView view = indicatorParam.getView();
        // The localized template fills %1$s with the skill number and %2$s with the indicator
        // number, by position through String.format.
        view.showSuccessNotification(String.format(ResManager.loadKDString("技能编码：%1$s，技能指标：%2$s", "SkillRunnableExtPluginTestImpl_0","fi-fatvs-business"), indicatorParam.getSkillNum(), indicatorParam.getIndicatorNum()));
    }

    public void showSkillRunAnalysisPage(SkillRunAnalysisPageParam pageParam) {
        log.info("show skill indicator:" + pageParam);
        // The form's configured model type picks the parameter class. A "report" model, in any
        // letter case, gets a ReportShowParameter, and any other type keeps the plain
        // FormShowParameter.
        String modelType = FormMetadataCache.getFormConfig("fatvs_op_record").getModelType();
        FormShowParameter formShowParameter = new FormShowParameter();
        if ("report".equalsIgnoreCase(modelType)) {
            formShowParameter = new ReportShowParameter();
        }
        formShowParameter.setFormId("fatvs_op_record");
        // IN_CONTAINER 在容器中打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The form opens into the container keyed "content" of the view taken from pageParam, so
        // that view needs a control with this key.
        formShowParameter.getOpenStyle().setTargetKey("content");
        // 传递自定义参数
        formShowParameter.setCustomParam("fatvsFlag", "true");
        pageParam.getView().showForm(formShowParameter);
    }
}
