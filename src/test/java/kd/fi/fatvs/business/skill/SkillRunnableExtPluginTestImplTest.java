/*
 * Checks the test extension plugin against a view that records each call instead of acting on it.
 * A skill indicator request must raise a success notification naming the skill code and the
 * indicator. The run-analysis page must open the operation-record form inside the content
 * container with the fatvs flag set, and the record entity's model type decides whether a report
 * parameter is used.
 */
package kd.fi.fatvs.business.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.report.ReportShowParameter;
import kd.bos.stub.RecordingFormView;
import kd.sdk.fi.fatvs.extpoint.skill.SkillIndicatorParam;
import kd.sdk.fi.fatvs.extpoint.skill.SkillRunAnalysisPageParam;

class SkillRunnableExtPluginTestImplTest {

    /**
     * Each entry is one call the recording view received, with the method name first and the
     * arguments after it.
     */
    private final List<List<Object>> calls = new ArrayList<>();
    private final SkillRunnableExtPluginTestImpl plugin = new SkillRunnableExtPluginTestImpl();

    private FormShowParameter openAnalysisPage(String modelType) {
        // Cleared first so that index 0 is this page's showForm call and not the earlier
        // notification.
        calls.clear();
        // The model type registered here decides the parameter class checked below: Report gives a
        // report parameter and BillFormModel does not.
        EntityMetadataCache.register("fatvs_op_record", JSON.parseObject("{\"modelType\":\"" + modelType + "\"}"));
        plugin.showSkillRunAnalysisPage(new SkillRunAnalysisPageParam(RecordingFormView.create(calls)));
        assertEquals("showForm", calls.get(0).get(0));
        return (FormShowParameter) calls.get(0).get(1);
    }

    @Test
    void indicatorNotificationAndAnalysisPageInTheContainer() {
        plugin.showSkillIndicator(new SkillIndicatorParam(RecordingFormView.create(calls), "ext", "pdrw"));
        assertEquals("showSuccessNotification", calls.get(0).get(0));
        assertEquals("技能编码：ext，技能指标：pdrw", calls.get(0).get(1));

        FormShowParameter page = openAnalysisPage("Report");
        assertTrue(page instanceof ReportShowParameter);
        assertEquals("fatvs_op_record", page.getFormId());
        assertEquals(ShowType.InContainer, page.getOpenStyle().getShowType());
        assertEquals("content", page.getOpenStyle().getTargetKey());
        assertEquals("true", page.getCustomParams().get("fatvsFlag"));
        assertFalse(openAnalysisPage("BillFormModel") instanceof ReportShowParameter);
    }
}
