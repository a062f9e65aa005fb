/*
 * WebSocket client that sends audio frames to a recognition server and feeds each decoded result
 * back to the listener service. A decoder parses incoming messages and merges their partial texts.
 * Every result is passed on, and the final one is also kept for getIatMessage. A latch shared with
 * the service marks the end of recognition. It drops on a parse failure, an error code, the final
 * result, an error or a close, after which sendAudio stops sending and close stops waiting.
 */
package kd.fi.fatvs.business.core.interactws.service.asr.iatws;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.fatvs.business.core.interactws.config.IatProperTies;
import kd.fi.fatvs.business.core.interactws.constant.CommonConstant;
import kd.fi.fatvs.business.core.interactws.message.IatMessage;
import kd.fi.fatvs.business.core.interactws.service.asr.iat.IatService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class IatWebSocketClient extends WebSocketClient {

    private static final Log logger = LogFactory.getLog(IatWebSocketClient.class);

    private CountDownLatch countDownLatch;

    /**
     * Only its text is ever set, and only when the final result arrives; until then it stays as
     * constructed.
     */
    private IatMessage iatMessage = new IatMessage();

    private IatService iatListener;

    private IatProperTies iatProperTies;

    private String sid;

    /**
     * Taken at construction, so onOpen logs the handshake time and onClose logs the connection's
     * whole lifetime.
     */
    private long startTime;

    private IatResponse.Decoder decoder = new IatResponse.Decoder();

    public IatMessage getIatMessage() {
        return iatMessage;
    }

    public IatWebSocketClient(URI serverUri, IatService asrListener, String sid, CountDownLatch countDownLatch,
                              IatProperTies iatProperTies) {
        super(serverUri);
        this.iatListener = asrListener;
        this.countDownLatch = countDownLatch;
        this.iatProperTies = iatProperTies;
        this.sid = sid;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        logger.info("sid:{},iat ws onOpen cost :{} ms", sid, System.currentTimeMillis() - startTime);
    }

    @Override
    public void onMessage(String message) {
        IatResponse resp = null;
        try {
            resp = JSONObject.parseObject(message, IatResponse.class);
        } catch (Exception e) {
            // A message that fails to parse ends recognition without notifying the listener.
            logger.error("sid:{} iat ws respone parse json error:{}", sid, e);
            countDownLatch.countDown();
            return;
        }
        logger.info("sid:{} iat ws respone :{}, ---- IatWebSocketClient:{}", sid, message, this);
        // A non-zero code ends recognition and is forwarded as a failed message that carries the
        // server's message text and final flag 1.
        if (resp.getCode() != 0) {
            countDownLatch.countDown();
            logger.info("sid:{},iat ws respone not success code :{} msg:{} cid:{}", sid, resp.getCode(),
                    resp.getMessage(), resp.getSid());

            iatListener.onIatReceived(new IatMessage(false, resp.getCode(), "iat-ws", resp.getMessage(), 1));
        } else {
            // Messages without data or result are ignored and do not move the latch.
            if (resp.getData() != null && resp
                    .getData().getResult() != null) {
                // The decoder keeps results across messages, so toString gives the text so far,
                // not only this message's part.
                decoder.decode(resp.getData().getResult().getText());
                String text = decoder.toString();
                logger.info("sid:{} iat ws respon text:{}, resp.getCode:{}, resp.getData().getStatus():{}", sid, text,
                        resp.getCode(), resp.getData().getStatus());
                // Status 2 marks the last result, which is sent with final flag 1; earlier results
                // go out with 0.
                iatListener.onIatReceived(new IatMessage(true, resp.getCode(), "iat-ws", text, resp.getData().getStatus() == 2 ? 1 : 0));
                if (resp.getData().getStatus() == 2) {
                    iatMessage.setText(text);
                    // Cleared after the final text is saved, so any later messages start from
                    // empty text.
                    decoder.discard();
                    logger.info("sid:{} ---- get iat ws end flag , return iat ret ---- ", sid);
                    countDownLatch.countDown();
                }
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        logger.info("sid:{},iat ws onClose cost :{} ms", sid, System.currentTimeMillis() - startTime);
        countDownLatch.countDown();

    }

    @Override
    public void onError(Exception e) {
        logger.info("sid:{},iat ws onError:{}", sid, e);
        countDownLatch.countDown();
    }

    @Override
    public void close() {
        try {
            // Waits up to the configured timeout in seconds for the end of recognition, then sends
            // a normal close frame even if the wait timed out or was interrupted.
            boolean result = countDownLatch.await(iatProperTies.getTimeout(), TimeUnit.SECONDS);
            if (!result) {
                logger.error("sid:{} ---- iat ws close error : {}", sid);
            }
        } catch (Exception e) {
            logger.error("sid:{} ---- iat ws close error : {}", sid, e);
        } finally {
            this.close(CloseFrame.NORMAL);
        }
    }


    public void sendAudio(String base64Data, int status) {
        try {
            //连接已结束时不再向asr server发送数据
            if (countDownLatch.getCount() == 0) {
                logger.info("sid:{},iat ws audio closed not send message", sid);
                return;
            }
            IatRequest iatRequest = getIatRequest(base64Data, status);
            if (status == CommonConstant.AUDIO_FRAME_BEGIN) {
                logger.info("sid:{},iat ws send first data :{}", sid, iatRequest.toString());
            } else if (status == CommonConstant.AUDIO_FRAME_END) {
                logger.info("sid:{},iat ws send end data :{}", sid, iatRequest.toString());
            }
            // Any send failure is logged and not rethrown.
            send(JSONObject.toJSONString(iatRequest));
        } catch (Exception e) {
            logger.error("sid:{} iat ws send audio error:{}", sid, e);
        }
    }

    /**
     * Every frame, not only the first, carries the app id and the business settings along with the
     * audio and its status.
     */
    private IatRequest getIatRequest(String data, int status) {
        IatRequest iatRequest = new IatRequest();
        IatRequest.Commonequest commonRequest = new IatRequest.Commonequest();
        commonRequest.setApp_id(iatProperTies.getAppId());
        iatRequest.setCommon(commonRequest);
        IatRequest.BusinessRequest businessRequest = new IatRequest.BusinessRequest();
        businessRequest.setDomain(iatProperTies.getDomain());
        businessRequest.setDwa(iatProperTies.getDwa());
        businessRequest.setVad_eos(iatProperTies.getEos());
        iatRequest.setBusiness(businessRequest);
        IatRequest.DataRequest dataRequest = new IatRequest.DataRequest();
        dataRequest.setAudio(data);
        dataRequest.setStatus(status);
        iatRequest.setData(dataRequest);
        return iatRequest;
    }

    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public void setCountDownLatch(CountDownLatch countDownLatch) {
        // Replaces the latch that every end-of-recognition check and close rely on.
        this.countDownLatch = countDownLatch;
    }
}
