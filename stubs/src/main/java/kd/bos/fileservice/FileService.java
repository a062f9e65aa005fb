// Stand-in for the platform's FileService: uploaded files kept in memory by path.
package kd.bos.fileservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileService {

    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Reads the item's stream and keeps its bytes under its path, which it returns. */
    public synchronized String upload(FileItem item) {
        try {
            files.put(item.getPath(), readAll(item.getInputStream()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item.getPath();
    }

    public synchronized void delete(String path) {
        files.remove(path);
    }

    /** The files held now, by path. */
    public synchronized Map<String, byte[]> getFiles() {
        return new LinkedHashMap<>(files);
    }

    public synchronized void clear() {
        files.clear();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
