/*
 * Tests the scheduled media task against seeded fatvs_audio_video_managem records. Rows are
 * submitted for generation, the task is run, and then the generate_status, the stored file path
 * and the attachment content are checked. The assertions show the status values the flow uses: 0
 * before submission or after a purge, 2 once submitted or still pending, 1 when fetched and
 * stored, and -1 when generation failed. Type 1 rows yield mp3 audio and type 2 rows yield mp4
 * video.
 */
package kd.fi.fatvs.business.audiovideomanagem.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.stub.OfflineAvatarServer;
import kd.fi.fatvs.business.core.task.FATVSRequestSaveAudioMediaTaskIdTask;
import kd.fi.fatvs.business.core.task.MediaSeed;

class AudioMediaScheduleTaskTest {

    /**
     * A deadline long past, so seeded rows count as expired unless a submission moves the deadline
     * forward.
     */
    private static final String PAST = "2020-01-01 00:00:00";

    /**
     * Builds one record as JSON for employee 2001. extra is spliced in raw before the closing
     * brace, so it must start with a comma or be empty.
     */
    private static String row(long id, String type, String status, String deadline, String extra) {
        return "{\"id\":" + id + ",\"employee\":{\"id\":2001},\"type\":\"" + type + "\",\"generate_status\":\""
                + status + "\",\"deadline_date\":\"" + deadline + "\"" + extra + "}";
    }

    private static void submit(long id, String text) throws Exception {
        FATVSRequestSaveAudioMediaTaskIdTask.getInstance().requestAndSaveAudioTaskId(id, text);
    }

    private static String status(long id) {
        return MediaSeed.load(id, "fatvs_audio_video_managem").getString("generate_status");
    }

    private static void run() {
        new AudioMediaScheduleTask().execute(RequestContext.get(), new HashMap<>());
    }

    @Test
    void submittedAudioAndVideoAreFetchedStoredAndLinked() throws Exception {
        // Record 1 has no file, as after a purge.
        MediaSeed.seed(",\"fatvs_audio_video_managem\":[" + row(1, "1", "0", PAST, ",\"filepath\":null") + ","
                + row(2, "2", "0", PAST, "") + "]");
        submit(1, "你好");
        FATVSRequestSaveAudioMediaTaskIdTask.getInstance().requestAndSaveMediaTaskId(2L, "欢迎", new HashMap<>());
        assertEquals("2", status(1));
        assertTrue(MediaSeed.load(1, "fatvs_audio_video_managem").getDate("deadline_date").after(new Date()));
        // Waits two characters' worth of generation time plus a 100 ms margin, which is long
        // enough for both two-character texts to finish.
        Thread.sleep(OfflineAvatarServer.MILLIS_PER_CHAR * 2 + 100);

        run();

        for (long id : new long[] {1, 2}) {
            assertEquals("1", status(id));
            String path = MediaSeed.load(id, "fatvs_audio_video_managem").getDynamicObject("filepath").getString("path");
            assertTrue(path.startsWith("/t1/a1/") && path.contains("/fatvs/fatvs_filepath/"), path);
            assertTrue(new String(FileServiceFactory.getAttachmentFileService().getFiles().get(path), "UTF-8")
                    .contains(id == 1 ? "audio (mp3) vcn=xiaoyan\n你好" : "video (mp4) vcn=xiaoyan\n欢迎"));
        }
    }

    @Test
    void failedTaskFailsUnfinishedOneWaitsAndFailedDownloadRetries() throws Exception {
        MediaSeed.seed(",\"fatvs_audio_video_managem\":[" + row(1, "1", "0", PAST, "") + ","
                + row(2, "1", "0", PAST, "") + "," + row(3, "1", "0", PAST, "") + "]");
        submit(1, " ");
        // A text of 4000 characters cannot finish within the wait below, so row 2 stays pending.
        submit(2, new String(new char[4000]).replace('\0', '字'));
        submit(3, "你好");
        Thread.sleep(OfflineAvatarServer.MILLIS_PER_CHAR * 2 + 100);
        // The value -1 makes the media download fail for each finished task. Clearing it in
        // finally keeps later tests unaffected.
        System.setProperty("avatar.stub.mediaMillis", "-1");
        try {
            run();
        } finally {
            System.clearProperty("avatar.stub.mediaMillis");
        }

        assertEquals("-1", status(1));
        assertEquals("2", status(2));
        assertEquals("2", status(3));
        // The failed download leaves row 3 at status 2 with an empty path, so a later run can
        // retry it.
        assertEquals("", MediaSeed.load(3, "fatvs_audio_video_managem").getDynamicObject("filepath").getString("path"));
        assertTrue(FileServiceFactory.getAttachmentFileService().getFiles().isEmpty());
    }

    @Test
    void expiredFinishedRowsArePurged() {
        MediaSeed.seed(",\"fatvs_filepath\":[{\"id\":7,\"taskid\":\"x\",\"path\":\"/t1/old.mp3\"}],"
                + "\"fatvs_audio_video_managem\":[" + row(1, "1", "1", PAST, ",\"filepath\":{\"id\":7}") + ","
                + row(2, "1", "-1", PAST, "") + "]");
        FileServiceFactory.getAttachmentFileService().upload(
                new FileItem("old.mp3", "/t1/old.mp3", new ByteArrayInputStream(new byte[1])));

        run();

        // The finished row with a past deadline is reset to 0 and loses both its file record and
        // its stored file, while the failed row stays at -1.
        assertEquals("0", status(1));
        assertNull(MediaSeed.load(1, "fatvs_audio_video_managem").getDynamicObject("filepath"));
        assertNull(MediaSeed.load(7, "fatvs_filepath"));
        assertTrue(FileServiceFactory.getAttachmentFileService().getFiles().isEmpty());
        assertEquals("-1", status(2));
    }
}
