/*
 * Tests a live avatar link over a local server. Connecting with a token returns the stream URL and
 * a connection id, and text sent on the screen's link is spoken. Closing shuts the cached client's
 * session, and a link path the server does not serve yields null.
 */
package kd.fi.fatvs.business.core.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.OfflineAvatarServer;
import kd.fi.fatvs.business.core.request.IFlyTekWebSocketClient;
import kd.fi.fatvs.common.cache.FatvsLocalCache;

class FATVSIFlyTekWebSocketHelperTest {

    @Test
    void liveLinkGivesTheStreamSpeaksTextAndCloses() throws Exception {
        OfflineAvatarServer server = OfflineAvatarServer.start(0, "app", "secret");
        String base = "127.0.0.1:" + server.getPort();
        try {
            JSONObject reply = JSON.parseObject(FATVSIFlyTekWebSocketHelper.connect("http://" + base + "/aiauth/v1/token",
                    "app", "secret", "ws://" + base + "/avatar-ws/v1/link", 3, "xiaoyan", "v1", "screen1"));

            assertEquals("000000", reply.getString("code"));
            String cid = reply.getString("cid");
            // The stream URL names anchor 3 and the cid from the same reply.
            assertEquals("rtmp://127.0.0.1/live/3?cid=" + cid + "&size=1920x1080",
                    reply.getJSONObject("data").getString("streamUrl"));

            FATVSIFlyTekWebSocketHelper.sendText("你好", "screen1", cid);
            // Speech arrives asynchronously, so the loop polls up to 50 times at 20 ms, about one
            // second, before asserting.
            for (int i = 0; i < 50 && server.getSpoken().isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals(Collections.singletonList("你好"), server.getSpoken());

            FATVSIFlyTekWebSocketHelper.close("screen1");
            // After close the client is still in the local cache under websocketclient_ plus the
            // screen id, so its session can be checked.
            assertFalse(((IFlyTekWebSocketClient) FatvsLocalCache.get("websocketclient_screen1")).getSession().isOpen());

            assertNull(FATVSIFlyTekWebSocketHelper.connect("http://" + base + "/aiauth/v1/token", "app", "secret",
                    "ws://" + base + "/avatar-ws/v1/other", 3, "xiaoyan", "v1", "screen2"));
        } finally {
            server.stop();
        }
    }
}
