/*
 * Checks the employee helper's entry flow against a recording form view. It covers whether entry
 * needs a media confirmation, which form or message follows entry, how PC scenes are rewritten,
 * and lookups of positions and assigned employees. Each test reseeds employee 1 with extra fields
 * and a chosen interact type on its enabled welcome scene. It then inspects either the recorded
 * view calls or the reloaded rows.
 */
package kd.fi.fatvs.business.employee.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.PlatformRunner;
import kd.bos.stub.RecordingFormView;

class EmployeeHelperTest {

    /**
     * Each recorded view call is a list whose first element is the method name and whose later
     * elements are its arguments.
     */
    private final List<List<Object>> calls = new ArrayList<>();
    private final IFormView view = RecordingFormView.create(calls);

    /**
     * employee is spliced into employee 1's row and must start with a comma when not empty. Scene
     * 9 is enabled with the given interacttype and the text "Hi", scene 10 is disabled, and
     * position 7 references skill 11.
     */
    private static void seed(String employee, String sceneType) {
        PlatformRunner.seed(JSON.parseObject("{\"entities\":{\"fatvs_employee\":[{\"id\":1,\"name\":\"小财\"" + employee + "}],"
                + "\"fatvs_interactscene\":[{\"id\":9,\"employee\":{\"id\":1},\"enable\":\"1\",\"scene\":\"1\","
                + "\"interactsort\":\"0\",\"interacttype\":\"" + sceneType + "\",\"autointeract\":\"1\",\"selfintroduction\":\"Hi\"},"
                + "{\"id\":10,\"employee\":{\"id\":1},\"enable\":\"0\",\"scene\":\"1\",\"interacttype\":\"1\",\"autointeract\":\"1\"}],"
                + "\"fatvs_position\":[{\"id\":7,\"name\":\"会计\",\"refskill\":[{\"fbasedataid\":{\"id\":11}}]}]}}"));
    }

    @Test
    void beforeEntryConfirmsOnlyWhenTheSceneLacksItsMedia() {
        // Anonymous plugin whose identity is checked on the confirmation callback.
        IFormPlugin plugin = new IFormPlugin() { };
        seed("", "2");
        // Type "2" without a filepath makes beforeEntry return false and ask for confirmation
        // instead of entering.
        assertFalse(EmployeeHelper.beforeEntry(view, 1L, plugin));
        assertTrue(((String) calls.get(0).get(1)).contains("未生成语音地址"));
        ConfirmCallBackListener callBack = (ConfirmCallBackListener) calls.get(0).get(4);
        assertEquals("confirmCallbackCheckMedia", callBack.getCallBackId());
        assertSame(plugin, callBack.getPlugin());

        // With a stored video path, type "1" needs no confirmation.
        seed(",\"filepath\":{\"id\":3,\"path\":\"/v/1.mp4\"}", "1");
        assertTrue(EmployeeHelper.beforeEntry(view, 1L, plugin));
        // Type "3" passes without any filepath.
        seed("", "3");
        assertTrue(EmployeeHelper.beforeEntry(view, 1L, plugin));
        // Only the first case recorded a call.
        assertEquals(1, calls.size());
    }

    @Test
    void showAfterEntryOpensTheSelfIntroductionOrShowsTheMessage() {
        // imagetype "1" with position 7 opens the self-introduction form, and the passed
        // interactType is "3" although scene 9 stores "2".
        seed(",\"imagetype\":\"1\",\"position\":{\"id\":7}", "2");
        EmployeeHelper.showAfterEntry(view, 1L, "welcome");
        assertEquals("showForm", calls.get(0).get(0));
        FormShowParameter form = (FormShowParameter) calls.get(0).get(1);
        assertEquals("fatvs_selfintroduce", form.getFormId());
        assertEquals("3", form.getCustomParams().get("interactType"));
        assertEquals(true, form.getCustomParams().get("autoInteract"));
        assertEquals("Hi", form.getCustomParams().get("selfIntroduceText"));
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        // The caption is the position name and the employee name joined by a hyphen.
        assertEquals("会计-小财", form.getCaption());

        // Without imagetype or position, the given message is shown instead of a form.
        seed("", "1");
        EmployeeHelper.showAfterEntry(view, 1L, "welcome");
        assertEquals(Arrays.asList("showMessage", "welcome"), calls.get(1));
    }

    @Test
    void pcScenesPositionsAndAssignedEmployees() {
        seed(",\"office\":{\"id\":5}", "1");
        // With the third argument false, enabled scene 9 changes to type "2" and disabled scene 10
        // keeps autointeract "1".
        EmployeeHelper.updatePCScene(1L, true, false);
        assertEquals("2", BusinessDataServiceHelper.loadSingle(9L, "fatvs_interactscene").getString("interacttype"));
        assertEquals("1", BusinessDataServiceHelper.loadSingle(10L, "fatvs_interactscene").getString("autointeract"));
        // With the third argument true, scene 10 becomes type "3" with autointeract "0".
        EmployeeHelper.updatePCScene(1L, true, true);
        assertEquals("3", BusinessDataServiceHelper.loadSingle(10L, "fatvs_interactscene").getString("interacttype"));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(10L, "fatvs_interactscene").getString("autointeract"));

        // Position 7 is found through its refskill entry for skill 11; no position references
        // skill 12.
        assertEquals(7L, PositionHelper.getPositionByRefSkill(11L, "id,name").getPkValue());
        assertNull(PositionHelper.getPositionByRefSkill(12L, "id,name"));
        // Employee 1 sits in office 5, so a list containing 5 finds one employee and a list
        // holding only 6 finds none.
        assertEquals(1, EmployeeHelper.anyEmployeeAssigned(new long[] {5L, 6L}).size());
        assertEquals(0, EmployeeHelper.anyEmployeeAssigned(new long[] {6L}).size());
    }
}
