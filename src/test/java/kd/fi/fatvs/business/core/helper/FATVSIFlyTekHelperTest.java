/*
 * Tests the speech and video helpers. Generated audio is stored as an attachment and linked on the
 * employee record, and a requested video URL is stamped with an updateTime that the expiry check
 * reads.
 */
package kd.fi.fatvs.business.core.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.fileservice.FileServiceFactory;
import kd.fi.fatvs.business.core.dto.request.IFlyTekRequestDTO;
import kd.fi.fatvs.business.core.task.FATVSIFlyTekRequestMediaTask;
import kd.fi.fatvs.business.core.task.MediaSeed;

class FATVSIFlyTekHelperTest {

    @Test
    void audioIsGeneratedStoredAndReturnedAsAttachmentUrl() {
        MediaSeed.seed("");

        String url = FATVSIFlyTekHelper.requestAndSaveAudio(
                new IFlyTekRequestDTO(2001L, "fatvs_employee", "filepath", "xiaoyan", "你好", "mp3"));

        // The path is written to the filepath field of employee 2001, the record named in the
        // request.
        String path = MediaSeed.load(2001, "fatvs_employee").getString("filepath.path");
        assertTrue(path.endsWith(".mp3"), path);
        assertTrue(FileServiceFactory.getAttachmentFileService().getFiles().containsKey(path));
        assertEquals(FATVSFileHelper.getUrlByPath(path), url);
        assertTrue(url.contains("/attachment/download.do?path=") && url.contains("&kd_cs_ticket="), url);
        // The employee's own media URL is rebuilt from the stored path, so it equals the returned
        // URL.
        assertEquals(url, FATVSIFlyTekHelper.getSelfMediaUrlByEmployeeId(2001L));
    }

    @Test
    void mediaTaskGivesTheVideoUrlStampedForItsExpiry() throws Exception {
        MediaSeed.seed("");

        String url = new FATVSIFlyTekRequestMediaTask(new IFlyTekRequestDTO("xiaoyan", 3, "欢迎", "0", "[0,0,1080,960]",
                "http://127.0.0.1/bg.png", "856", "480", "mp4", 1.0f, "0")).call();

        assertTrue(url.matches("http://127\\.0\\.0\\.1:\\d+/avatarserver/media/\\w+\\.mp4\\?updateTime=.+"), url);
        // checkMediaOutOfDate returns true for the freshly stamped URL and false for one stamped
        // in 2020, as the next line checks.
        assertTrue(FATVSIFlyTekHelper.checkMediaOutOfDate(url));
        assertTrue(!FATVSIFlyTekHelper.checkMediaOutOfDate("x.mp4?updateTime=2020-01-0100:00:00"));
    }
}
