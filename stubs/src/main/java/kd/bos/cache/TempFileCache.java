// Stand-in for the platform's temp-file cache: files kept in memory behind a download URL.
package kd.bos.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.url.UrlService;

public class TempFileCache {

    private final Map<String, Object[]> files = new LinkedHashMap<>();

    /** Keeps {@code data} as {@code name} and returns the URL it downloads from. */
    public synchronized String saveAsUrl(String name, byte[] data, int timeout) {
        String url = UrlService.getDomainContextUrlByTenantCode(null) + "/tempfile/download.do?id=tempfile-"
                + UUID.randomUUID();
        files.put(url, new Object[] {name, data});
        return url;
    }

    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            return saveAsUrl(name, out.toByteArray(), timeout);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The kept files as url -> {name, text}. */
    public synchronized Map<String, String[]> getFiles() {
        Map<String, String[]> result = new LinkedHashMap<>();
        files.forEach((url, f) -> result.put(url,
                new String[] {(String) f[0], new String((byte[]) f[1], StandardCharsets.UTF_8)}));
        return result;
    }

    public synchronized void clear() {
        files.clear();
    }
}
