/*
 * Checks that requesting a welcome-video task for a digital employee stores the returned task id
 * on that employee, and that nothing is stored when an input does not match. Each test reseeds the
 * platform through MediaSeed and calls the singleton task. It then waits for ThreadService to go
 * idle and reads employee 2001 back.
 */
package kd.fi.fatvs.business.core.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.fatvs.business.core.helper.FATVSIFlyTekHelper;

class FATVSRequestSaveMediaTaskIdTaskTest {

    /**
     * Scene row for employee 2001. The leading comma is needed because MediaSeed appends this text
     * right after its own fatvs_employee array.
     */
    private static final String SCENE = ",\"fatvs_interactscene\":[{\"id\":4,\"employee\":{\"id\":2001},\"scene\":\"1\","
            + "\"interactsort\":\"0\",\"interacttype\":\"1\",\"selfintroduction\":\"你好\","
            + "\"paramentryentity\":[{\"paramname\":\"scale(%)\",\"paramvalue\":80}]}]";

    /**
     * Asserts that awaitIdle(10000) returns true before reading, so work queued on ThreadService
     * has finished and the read cannot race it. The result is null when no task id was saved.
     */
    private static String taskId() throws InterruptedException {
        assertTrue(ThreadService.awaitIdle(10000));
        return MediaSeed.load(2001, "fatvs_employee").getString("filepath.taskid");
    }

    @Test
    void welcomeVideoTaskIdIsStoredOnTheEmployee() throws Exception {
        MediaSeed.seed(SCENE);

        FATVSRequestSaveMediaTaskIdTask.getInstance().requestAndSaveMediaTaskId(2001L, null, null, "0");

        // A 32-character task id is saved while filepath.path is asserted empty, so this call
        // writes only the id.
        assertEquals(32, taskId().length());
        assertEquals("", MediaSeed.load(2001, "fatvs_employee").getString("filepath.path"));
    }

    @Test
    void otherSortOrUnknownEmployeeOrWrongSecretStoresNothing() throws Exception {
        MediaSeed.seed(SCENE);
        // Employee 2001, but with a last argument of "1" instead of "0".
        FATVSRequestSaveMediaTaskIdTask.getInstance().requestAndSaveMediaTaskId(2001L, "2", "你好", "1");
        // Employee 2002 has no seeded row.
        FATVSRequestSaveMediaTaskIdTask.getInstance().requestAndSaveMediaTaskId(2002L, "2", "你好", "0");
        assertNull(taskId());

        // Repeats the 2002 call on the seeded employee, changing only the stored offline app
        // secret to a wrong value.
        java.util.Map<String, Object> params = FATVSIFlyTekHelper.getIFlyTekParam();
        params.put("iflytek_offline_appsecret", "wrong");
        SystemParamServiceHelper.setAppParameters(params);
        FATVSRequestSaveMediaTaskIdTask.getInstance().requestAndSaveMediaTaskId(2001L, "2", "你好", "0");
        assertNull(taskId());
    }

    @Test
    void anEmployeeWithoutVoiceGetsNeitherAudioNorVideo() throws Exception {
        // Repeats the fatvs_employee key without a voice, and the test relies on this later entry
        // replacing MediaSeed's default row. Neither sort "1" nor sort "2" may then store a task
        // id.
        MediaSeed.seed(",\"fatvs_employee\":[{\"id\":2001,\"imagetype\":\"2\",\"imagenumber\":3}]");
        FATVSRequestSaveMediaTaskIdTask.getInstance().requestAndSaveMediaTaskId(2001L, "1", "你好", "0");
        FATVSRequestSaveMediaTaskIdTask.getInstance().requestAndSaveMediaTaskId(2001L, "2", "你好", "0");
        assertNull(taskId());
    }
}
