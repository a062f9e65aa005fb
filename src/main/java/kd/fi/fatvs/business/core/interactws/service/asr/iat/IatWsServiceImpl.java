/*
 * Streams audio to a remote recognition server through a WebSocket client and relays its results
 * to the session through the base class. The constructor fills connection and audio defaults. Init
 * replaces the endpoint and credentials from stored configuration, opens the client and shares one
 * latch with it. After that, iatSendData forwards frames, getExtraData reads the final text, and
 * close waits on that latch before closing.
 */
package kd.fi.fatvs.business.core.interactws.service.asr.iat;

import java.net.URI;
import java.util.concurrent.CountDownLatch;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.fatvs.business.core.aiservice.AiService;
import kd.fi.fatvs.business.core.dto.smart.XfyunInfoDO;
import kd.fi.fatvs.business.core.helper.InteractScreenHelper;
import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.config.IatProperTies;
import kd.fi.fatvs.business.core.interactws.message.BaseAvatarMessage;
import kd.fi.fatvs.business.core.interactws.message.IatMessage;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;
import kd.fi.fatvs.business.core.interactws.service.asr.iatws.IatWebSocketClient;
import kd.fi.fatvs.business.core.interactws.service.avatar.AvatarService;
import kd.fi.fatvs.business.core.interactws.util.HttpUtils;

/**
 * iat语音转文字
 *
 */
public class IatWsServiceImpl extends AbstractIatService {



    private static final Log log = LogFactory.getLog(IatWsServiceImpl.class);

    /**
     * Created per instance and passed to the client, which reads the app id, domain, dwa,
     * end-of-speech and timeout from it on every frame and on close.
     */
    private IatProperTies iatProperTies = new IatProperTies();

    private IatWebSocketClient iatWebSocketClient;

    @Override
    public boolean init(WebSocketSession session, String sid, String asid, AiService aiService,
                        AvatarService avatarService, WsRequestMessage wsRequestMessage, BaseAvatarMessage baseAvatarMessage) {
        this.sid = sid;
        this.asid = asid;
        this.aiService = aiService;
        this.avatarService = avatarService;
        this.baseAvatarMessage = baseAvatarMessage;
        webSocketSession = session;
        // Has a count of one and is handed to the client, which counts it down when recognition
        // ends, fails or the connection closes; init itself never waits on it.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        try {
            // 语音识别地址与密钥取自应用的语音识别配置；未配置时保持默认值
            XfyunInfoDO xfyunInfo = InteractScreenHelper.queryXfyunInfo();
            // Only a configured URL switches all four connection settings, so a missing URL keeps
            // every constructor default.
            if (xfyunInfo.getUrl_a() != null) {
                iatProperTies.setUrl(xfyunInfo.getUrl_a());
                iatProperTies.setAppId(xfyunInfo.getAppid_a());
                iatProperTies.setApiSecret(xfyunInfo.getAppsecret_a());
                iatProperTies.setAppKey(xfyunInfo.getApikey_a());
            }
            // The request URL is built from the base URL, key and secret; anything that throws
            // here makes init return false.
            iatWebSocketClient = new IatWebSocketClient(new URI(HttpUtils.assembleRequestUrl(iatProperTies.getUrl(),
                    iatProperTies.getAppKey(), iatProperTies.getApiSecret())), this, sid, countDownLatch,
                    iatProperTies);
            // A failed handshake returns false, as an exception does.
            if (!iatWebSocketClient.connectBlocking()) {
                log.info("sid:{} iat ws tid:{},连接中···请稍后", sid, asid);
                return false;
            }
        } catch (Exception e) {
            log.warn("sid:{} iat ws exception", sid);
            return false;
        }
        return true;
    }

    @Override
    public void iatSendData(String base64Data, String sid, int status) {
        // Stays null if init failed before building the client, and frames are then dropped
        // without notice.
        if (iatWebSocketClient != null) {
            log.info("sid:{} ---- iat-ws ---- IatWsServiceImpl:{} ---- IatWebSocketClient:{}", new Object[]{sid, this.toString(), iatWebSocketClient});
            iatWebSocketClient.sendAudio(base64Data, status);
        }

    }







    @Override
    public IatMessage getExtraData() {
        if (iatWebSocketClient != null) {
            log.info("iat-ws ---- IatWsServiceImpl:{} ---- IatWebSocketClient:{}", this, iatWebSocketClient);

             return iatWebSocketClient.getIatMessage();
        }
        // Fallback when no client exists, in the argument order the client uses: success flag,
        // code -1, source tag, empty text, final flag 1.
        return new IatMessage(true, -1, "iat-ws", "", 1);
    }

    @Override
    public void close() {
        if (iatWebSocketClient != null) {
            // The client's close blocks until its latch reaches zero or the configured timeout
            // runs out.
            iatWebSocketClient.close();
        }
    }

    /**
     * Field initializers run before this body, so these defaults are in place before init replaces
     * the connection settings; a timeout of 20 is the close wait in seconds.
     */
    public IatWsServiceImpl() {
        iatProperTies.setType("1");
        iatProperTies.setUrl("wss://iat-api.xfyun.cn/v2/iat");
        iatProperTies.setAppId("YOUR_APP_ID");
        iatProperTies.setApiSecret("YOUR_API_SECRET");
        iatProperTies.setAppKey("YOUR_APP_KEY");
        iatProperTies.setTimeout(20);
        iatProperTies.setAue("raw");
        iatProperTies.setRst("json");
        iatProperTies.setEos(60000);
        iatProperTies.setRate("16k");
        iatProperTies.setSampleInfo("1");
        iatProperTies.setMinText(2);
        iatProperTies.setDwa("wpgs");
    }

}
