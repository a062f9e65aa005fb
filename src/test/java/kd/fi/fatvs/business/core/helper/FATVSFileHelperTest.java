/*
 * Tests two file helpers: one exports SQL and XML texts into the temporary file cache as
 * downloads, the other builds attachment URLs that carry the session ticket. A dynamic proxy
 * implements the form view and records the order of its method calls.
 */
package kd.fi.fatvs.business.core.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.form.IFormView;
import kd.fi.fatvs.business.core.task.MediaSeed;

class FATVSFileHelperTest {

    @Test
    void sqlAndXmlTextsAreOpenedAsDownloads() {
        MediaSeed.seed("");
        List<String> events = new ArrayList<>();
        // Every view method returns null, and only the method name is logged.
        IFormView view = (IFormView) Proxy.newProxyInstance(IFormView.class.getClassLoader(),
                new Class<?>[] {IFormView.class}, (p, m, a) -> {
                    events.add(m.getName());
                    return null;
                });
        StringWriter xml = new StringWriter();
        xml.write("<root/>");
        HashMap<String, Object> xmlFiles = new HashMap<>();
        xmlFiles.put("data.xml", xml);
        Map<String, Object> first = new HashMap<>();
        first.put("sql", "insert into t values (1);");
        first.put("xml", xmlFiles);
        Map<String, Object> second = new HashMap<>();
        second.put("sql", "insert into t values (2);");

        // The header is written first and each map's sql follows with a CRLF. The second map has
        // no xml entry, so only one extra file is made.
        FATVSFileHelper.exportInsertSQLScriptFile(new StringBuilder("-- head\r\n"), Arrays.asList(first, second),
                "out.sql", view, true);

        assertArrayEquals(new String[][] {{"data.xml", "<root/>"},
                {"out.sql", "-- head\r\ninsert into t values (1);\r\ninsert into t values (2);\r\n"}},
                CacheFactory.getCommonCacheFactory().getTempFileCache().getFiles().values().toArray(new String[0][]));
        // Each file gets one openUrl and one success notification, first for the XML file and then
        // for the SQL script.
        assertEquals(Arrays.asList("openUrl", "showSuccessNotification", "openUrl", "showSuccessNotification"), events);
    }

    @Test
    void urlByPathCarriesTheSessionTicket() {
        MediaSeed.seed("");
        // Reads the ticket from a plain URL, where it is appended after '?', so the other cases
        // can be compared exactly.
        String ticket = FATVSFileHelper.getUrlByPath("http://h/f.mp3").substring("http://h/f.mp3?kd_cs_ticket=".length());

        assertEquals("http://h/f.mp3?a=1&kd_cs_ticket=" + ticket, FATVSFileHelper.getUrlByPath("http://h/f.mp3?a=1"));
        // A relative path becomes the tenant attachment download URL with the path URL-encoded, so
        // /t1/f.mp3 turns into %2Ft1%2Ff.mp3.
        assertEquals("http://127.0.0.1:8080/ierp/attachment/download.do?path=%2Ft1%2Ff.mp3&kd_cs_ticket=" + ticket,
                FATVSFileHelper.getUrlByPath("/t1/f.mp3"));
        assertEquals("", FATVSFileHelper.getUrlByPath(""));
        assertEquals("f.mp3", FATVSFileHelper.getFileNameByUrl("http://h/a/f.mp3?updateTime=2026-01-0100:00:00"));
    }
}
