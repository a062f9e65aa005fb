// Stand-in internals: reading a stream to its end, shared by the stand-in servers, clients and services.
package kd.bos.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StubIO {

    private StubIO() {
    }

    /** All bytes left in {@code in} (Java 8 has no InputStream.readAllBytes). */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
