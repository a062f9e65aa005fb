/*
 * Tests fetching a token from a local token server, first with the correct secret and then with a
 * refused one.
 */
package kd.fi.fatvs.business.core.interactws.service.auth.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.OfflineAvatarServer;
import kd.fi.fatvs.business.core.interactws.exception.AvatarException;

class AuthServiceImplTest {

    @Test
    void tokenComesFromTheTokenServerAndARefusalIsRetriedThenReported() throws Exception {
        OfflineAvatarServer server = OfflineAvatarServer.start(0, "app", "secret");
        // The URL keeps a trailing space, and the first call still succeeds with it.
        String url = "http://127.0.0.1:" + server.getPort() + "/aiauth/v1/token ";
        try {
            assertFalse(new AuthServiceImpl().getToken(url, "app", "secret").isEmpty());

            long start = System.currentTimeMillis();
            // A wrong secret ends in AvatarException only after the retries have run.
            assertThrows(AvatarException.class, () -> new AuthServiceImpl().getToken(url, "app", "wrong"));
            // five retries, a second apart
            assertTrue(System.currentTimeMillis() - start >= 5000);
        } finally {
            server.stop();
        }
    }
}
