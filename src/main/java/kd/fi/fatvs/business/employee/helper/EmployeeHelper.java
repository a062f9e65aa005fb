/*
 * Decides how a digital employee's onboarding self-introduction is presented, and keeps the stored
 * interaction scenes in step with the employee's image and voice. beforeEntry runs before
 * onboarding: it asks the user to confirm when the enabled scene needs a media file that has not
 * been generated, and the answer reaches the plugin under the callback id. showAfterEntry runs
 * afterwards: it derives the interaction type from image type, scene type and voice, then opens
 * the self-introduction form as a modal or shows the given message. updatePCScene rewrites the
 * interaction types of stored scenes.
 */
package kd.fi.fatvs.business.employee.helper;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

public class EmployeeHelper {

    /**
     * Callback id shared by both confirmations in beforeEntry, so the plugin handles either answer
     * in one branch.
     */
    private static final String CONFIRM_CALLBACK_CHECK_MEDIA = "confirmCallbackCheckMedia";

    /**
     * Check Whether any employee has be assigned
     *
     * @param officeIds officeIds
     * @return result
     */
    public static DynamicObjectCollection anyEmployeeAssigned(long[] officeIds) {

        // Returns id and office rows; an empty collection means no employee sits in those offices.
        QFilter qFilter = new QFilter("office",QCP.in, officeIds);

        return QueryServiceHelper.query("fatvs_employee",
            "id,office",
            qFilter.toArray());
    }

    public static void showAfterEntry(IFormView view, Object empId, String message) {
        DynamicObject empDyo = BusinessDataServiceHelper.loadSingleFromCache(empId, "fatvs_employee");
        // The scene used is the enabled one with scene "1" and interactsort "0".
        DynamicObject sceneDyo = BusinessDataServiceHelper.loadSingleFromCache("fatvs_interactscene",
            new QFilter("employee", "=", empId)
                .and("enable", "=", "1")
                .and("scene", "=", "1")
                .and("interactsort", "=", "0")
                .toArray());
        // Without such a scene only the message is shown.
        if (sceneDyo != null) {
            String interactType = sceneDyo.getString("interacttype");
            // 判断形象是否图片形象，判断是否常规交互，判断是否没有语音
            if ("1".equals(empDyo.getString("imagetype"))
                && "2".equals(interactType)
                && empDyo.get("voice") == null) {
                interactType = "3";
            } else if ("1".equals(empDyo.getString("imagetype"))
                && "1".equals(interactType)) {
                interactType = empDyo.get("voice") == null ? "3" : "2";
            }
            // 交互类型为1或2时，判断媒体文件是否已生成
            if ("1".equals(interactType) || "2".equals(interactType)) {
                DynamicObject filepathDyo = empDyo.getDynamicObject("filepath");
                String path = filepathDyo == null ? "" : filepathDyo.getString("path");
                if (StringUtils.isEmpty(path)) {
                    view.showMessage(message);
                    return;
                }
            }
            FormShowParameter showParam = new FormShowParameter();
            showParam.setFormId("fatvs_selfintroduce");
            showParam.setCustomParam("employeeId", empId);
            showParam.setCustomParam("interactType", interactType);
            // Passes true only when autointeract is "1".
            showParam.setCustomParam("autoInteract", "1".equals(sceneDyo.getString("autointeract")));
            showParam.setCustomParam("selfIntroduceText", sceneDyo.get("selfintroduction"));
            showParam.getOpenStyle().setShowType(ShowType.Modal);
            DynamicObject position = empDyo.getDynamicObject("position");
            String empName = empDyo.getString("name");
            String caption;
            // The caption is the position name, a hyphen, then the employee name, or the name
            // alone when no position is set.
            if (Objects.isNull(position)) {
                caption = empName;
            } else {
                caption = position.getString("name") + '-' + empName;
            }
            showParam.setCaption(caption);
            view.showForm(showParam);
        } else {
            view.showMessage(message);
        }
    }

    /**
     * Touches every scene "1" record of the employee, enabled or not. When dynamicToStatic is
     * false or noVoice is true, type becomes 3 and auto interaction is switched off; otherwise
     * type becomes 2 and autointeract is kept. For example, (true, false) gives 2, while (true,
     * true) and (false, false) both give 3.
     */
    public static void updatePCScene(Long employeeId, boolean dynamicToStatic, boolean noVoice) {
        DynamicObject[] sceneDyoArr = BusinessDataServiceHelper.load("fatvs_interactscene",
            "interacttype,autointeract", new QFilter("employee", "=", employeeId)
                .and("scene", "=", "1")
                .toArray());
        if (sceneDyoArr != null && sceneDyoArr.length > 0) {
            for (DynamicObject sceneDyo : sceneDyoArr) {
                if (!dynamicToStatic || noVoice) {
                    sceneDyo.set("interacttype", "3");
                    sceneDyo.set("autointeract", "0");
                } else {
                    sceneDyo.set("interacttype", "2");
                }

            }
            // One batch update, made only when at least one scene was loaded.
            SaveServiceHelper.update(sceneDyoArr);
        }
    }

    /**
     * Returns false when a confirmation was raised, leaving the decision to the callback; true
     * lets onboarding go on.
     */
    public static boolean beforeEntry(IFormView view, Object empId, IFormPlugin formPlugin) {
        DynamicObject empDyo = BusinessDataServiceHelper.loadSingleFromCache(empId, "fatvs_employee");
        DynamicObject sceneDyo = BusinessDataServiceHelper.loadSingleFromCache("fatvs_interactscene",
            new QFilter("employee", "=", empId)
                .and("enable", "=", "1")
                .and("scene", "=", "1")
                .and("interactsort", "=", "0")
                .toArray());
        if (empDyo != null && sceneDyo != null) {
            DynamicObject filepathDyo = empDyo.getDynamicObject("filepath");
            // No media means the filepath is missing or its path is empty.
            boolean noMedia = (filepathDyo == null || StringUtils.isEmpty(filepathDyo.getString("path")));
            // Scene types 1 and 2 each get their own confirmation text; type 3 never blocks.
            if ("1".equals(sceneDyo.getString("interacttype")) && noMedia) {
                view.showConfirm(String.format(ResManager.loadKDString(
                    "形象-{%s}是动态形象，已配置入职自我介绍（非静态交互），但未生成视频地址，是否检查后再办理入职？",
                    "EmployeeHelper_1", "fi-fatvs-business"), empDyo.get("name")),
                    MessageBoxOptions.YesNo, ConfirmTypes.Default,
                    new ConfirmCallBackListener(CONFIRM_CALLBACK_CHECK_MEDIA, formPlugin));
                return false;
            }
            if ("2".equals(sceneDyo.getString("interacttype")) && noMedia) {
                view.showConfirm(String.format(ResManager.loadKDString(
                        "形象-{%s}有语音，已配置入职自我介绍（非静态交互），但未生成语音地址，是否检查后再办理入职？",
                        "EmployeeHelper_0", "fi-fatvs-business"), empDyo.get("name")),
                    MessageBoxOptions.YesNo, ConfirmTypes.Default,
                    new ConfirmCallBackListener(CONFIRM_CALLBACK_CHECK_MEDIA, formPlugin));
                return false;
            }
        }
        // Also reached when the employee or the scene is not found.
        return true;
    }

}
