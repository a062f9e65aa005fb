// Stand-in for the platform's FileService: uploaded files kept in memory by path.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.stub.StubIO;

public class FileService {

    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Reads the item's stream and keeps its bytes under its path, which it returns. */
    public synchronized String upload(FileItem item) {
        try {
            files.put(item.getPath(), StubIO.readAll(item.getInputStream()));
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
}
