// Stand-in for the platform's SessionManager: the CSRF token of a session.
package kd.bos.session;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SessionManager {

    /** A token derived from the session id, the same for the same session. */
    public static String getCSRFTokenValue(String globalSessionId) {
        return UUID.nameUUIDFromBytes(String.valueOf(globalSessionId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
