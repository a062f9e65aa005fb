/*
 * Bridges a WebSocket session to a bidirectional gRPC avatar interaction stream. Init stores the
 * session and builds a response observer that forwards each gRPC response to the WebSocket as
 * JSON. It then opens the request stream by passing that observer to the stub's interact call.
 * sendText converts each incoming WebSocket request into an AvatarInteractionRequest and pushes it
 * onto that stream, and closeSession completes the stream. Init must run before sendText, because
 * the request observer is only assigned there.
 */
package kd.fi.fatvs.business.core.interactws.service.avatar.impl;

import com.alibaba.fastjson.JSON;
import com.google.protobuf.ByteString;

import io.grpc.ManagedChannelBuilder;
import io.grpc.stub.StreamObserver;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.constant.CommonConstant;
import kd.fi.fatvs.business.core.interactws.message.BaseAvatarMessage;
import kd.fi.fatvs.business.core.interactws.message.IatMessage;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;
import kd.fi.fatvs.business.core.interactws.message.WsResponseMessage;
import kd.fi.fatvs.business.core.interactws.service.avatar.AvatarService;
import kd.fi.fatvs.business.core.interactws.service.common.ExtendResponseObserver;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AvatarInteractionRequest;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AvatarInteractionResponse;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AvatarRTInteractionGrpc;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.BaseRequest;

import org.springframework.util.Base64Utils;

/**
 * server调用grpc操作的封装
 */
public class AvatarServiceImpl implements AvatarService {
    private static final Log log = LogFactory.getLog(AvatarServiceImpl.class);
    /**
     * Built over a channel that the constructor creates for each instance, so every
     * AvatarServiceImpl owns its own connection.
     */
    public AvatarRTInteractionGrpc.AvatarRTInteractionStub avatarRTInteractionStub;

    /**
     * Request side of the stream opened by Init. It stays null until then and is shared by
     * sendText and closeSession.
     */
    private StreamObserver<AvatarInteractionRequest> requestStreamObserver;
    private WebSocketSession session;

    public AvatarServiceImpl() {
        // The target comes from the fatvs.avatar.target system property and falls back to a fixed
        // host. The channel uses plaintext, so no TLS is negotiated.
        this.avatarRTInteractionStub = AvatarRTInteractionGrpc.newStub(ManagedChannelBuilder.forTarget(System.getProperty("fatvs.avatar.target", "172.16.231.67:50029")).usePlaintext().build());
    }
    @Override
    public String sid() {
        // Returns the placeholder "uninit" until Init has stored a session, and the session's
        // identify type after that.
        return session == null ? "uninit" : session.getIdentifyType();
    }
    @Override
    public void Init(WebSocketSession webSocketSession) {
        this.session = webSocketSession;
        // The response observer is created first because interact takes it as the receiver of
        // every server reply on the new stream.
        requestStreamObserver = getAvatarRequestObserver(getAvatarResultObserver(webSocketSession));
    }
    @Override
    public void sendText(WsRequestMessage message, BaseAvatarMessage header, Integer avatarType) {
        // avatarType picks the build path: a ping produces a minimal heartbeat, and any other type
        // copies the message fields.
        AvatarInteractionRequest request = initAvatarRequestBuild(message, header, avatarType);
        requestStreamObserver.onNext(request);
    }
    @Override
    public void closeSession() {
        // Guards the case where Init never ran. Completing the request stream tells the server
        // that no more requests follow.
        if (requestStreamObserver != null) {
            requestStreamObserver.onCompleted();
        }
    }

    @Override
    public ExtendResponseObserver<AvatarInteractionResponse> getAvatarResultObserver(WebSocketSession webSocketSession) {
        ExtendResponseObserver<AvatarInteractionResponse> responseObserver = new ExtendResponseObserver<AvatarInteractionResponse>() {
            // Assigned through setSession before the observer is returned, so the callbacks can
            // use it.
            private WebSocketSession responseSession;

            @Override
            public void onNext(AvatarInteractionResponse avatarInteractionResponse) {
                try {
                    WsResponseMessage msg = new WsResponseMessage();
                    msg.setCode(avatarInteractionResponse.getBase().getCode());
                    msg.setMsg(avatarInteractionResponse.getBase().getMsg());
                    // Payload bytes are decoded as UTF-8 text so that the whole response can be
                    // sent as one JSON string.
                    msg.setData(avatarInteractionResponse.getData().toStringUtf8());
                    msg.setType(avatarInteractionResponse.getType());
                    msg.setSid(avatarInteractionResponse.getSid());
                    msg.setAsid(avatarInteractionResponse.getAsid());
                    msg.setStatus(avatarInteractionResponse.getStatus());

                    // Responses of type "-4" are still forwarded to the client but are left out of
                    // the info log.
                    if (!avatarInteractionResponse.getType().equals("-4")) {
                        log.info("sid = {}, onNext mesaage : {}", responseSession.getIdentifyType(), JSON.toJSONString(msg));
                    }
                    responseSession.sendMessage(JSON.toJSONString(msg));
                } catch (Exception exception) {
                    log.error(String.format("sid = %s, avatar grpc onNext error : %s", responseSession.getIdentifyType(), exception.getMessage()), exception);
                    // Wrapped in an unchecked exception because onNext cannot declare checked
                    // ones.
                    throw new RuntimeException(exception);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                log.error("--- batch deduct gRPC request error :{}", throwable.getMessage());
                try {
                    // On failure the client receives the raw error text rather than a JSON
                    // WsResponseMessage, so it must handle both shapes.
                    responseSession.sendMessage(throwable.getMessage());
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
            }

            @Override
            public void onCompleted() {
                log.info("---- batch deduct on complete ----");
            }

            @Override
            public IatMessage getExtra() {
                // Returns a new, empty IatMessage on each call; nothing is kept between calls.
                return new IatMessage();
            }

            @Override
            public void setSession(WebSocketSession session) {
                responseSession = session;
            }
        };

        // Binding happens here, before the observer reaches the stub, so responseSession is
        // already set when the stub starts calling back.
        responseObserver.setSession(webSocketSession);
        return responseObserver;
    }

    @Override
    public StreamObserver<AvatarInteractionRequest> getAvatarRequestObserver(ExtendResponseObserver<AvatarInteractionResponse> responseObserver) {
        // Each invocation opens a new bidirectional interact call. The returned observer is where
        // outgoing requests are written.
        return avatarRTInteractionStub.interact(responseObserver);
    }

    /**
     * 初始化avatarRequest
     * @param requestMessage
     * @param baseAvatarMessage
     * @param type
     * @return
     */
    private AvatarInteractionRequest initAvatarRequestBuild(WsRequestMessage requestMessage, BaseAvatarMessage baseAvatarMessage, Integer type) {
        BaseRequest.Builder baseRequest = BaseRequest.newBuilder();
        AvatarInteractionRequest.Builder avatarInteractionRequest = AvatarInteractionRequest.newBuilder();

        // A ping skips every message field and carries only version v1, the current time in
        // milliseconds as a string, and type "-99". Neither requestMessage nor baseAvatarMessage
        // is read on this path.
        if (type == CommonConstant.WS_REQUEST_PING) {
            baseRequest.setVersion("v1");
            baseRequest.setTimestamp(System.currentTimeMillis() + "");
            avatarInteractionRequest.setBase(baseRequest);
            avatarInteractionRequest.setType("-99");

            return avatarInteractionRequest.build();
        }

        // For every other type, baseAvatarMessage must be non-null. Appid, timestamp and version
        // are copied unconditionally, while appType and cid are copied only when present.
        baseRequest.setAppId(baseAvatarMessage.getAppid());
        baseRequest.setTimestamp(baseAvatarMessage.getTimestamp());
        baseRequest.setVersion(baseAvatarMessage.getVersion());
        if (baseAvatarMessage.getAppType() != null)
            baseRequest.setAppType(baseAvatarMessage.getAppType());
        if (baseAvatarMessage.getCid() != null)
            baseRequest.setCid(baseAvatarMessage.getCid());
        baseRequest.build();
        avatarInteractionRequest.setBase(baseRequest);

        // Each optional field is copied only when present, because protobuf setters reject null;
        // absent fields keep the protobuf default.
        if (requestMessage.getToken() != null)
            avatarInteractionRequest.setToken(requestMessage.getToken());
        if (requestMessage.getAnchorId() != null)
            avatarInteractionRequest.setAnchorId(requestMessage.getAnchorId());
        if (requestMessage.getVcn() != null)
            avatarInteractionRequest.setVcn(requestMessage.getVcn());
        if (requestMessage.getCustomerInterrupt() != null)
            avatarInteractionRequest.setCustomerInterrupt(requestMessage.getCustomerInterrupt());
        if (requestMessage.getBgType() != null)
            avatarInteractionRequest.setBgType(requestMessage.getBgType());

        log.info("------ sid: {}", requestMessage.getSid());
        if (requestMessage.getSid() != null)
            avatarInteractionRequest.setSid(requestMessage.getSid());
        if (requestMessage.getType() != null)
            avatarInteractionRequest.setType(requestMessage.getType());
        if (requestMessage.getFrameStatus() != null)
            avatarInteractionRequest.setFrameStatus(requestMessage.getFrameStatus());
        // The data field arrives as Base64 text and is decoded into raw bytes here; malformed
        // Base64 makes the decoder throw.
        if (requestMessage.getData() != null)
            avatarInteractionRequest.setData(ByteString.copyFrom(Base64Utils.decodeFromString(requestMessage.getData())));
        // An init request without an explicit size gets 1080 wide by 1920 high. For example, width
        // 720 with no height yields 720 by 1920, because the explicit setters below override the
        // defaults.
        if (type == CommonConstant.WS_REQUEST_INIT) {
            if (requestMessage.getWidth() == null)
                avatarInteractionRequest.setWidth(1080);
            if (requestMessage.getHeight() == null)
                avatarInteractionRequest.setHeight(1920);
        }
        if (requestMessage.getWidth() != null)
            avatarInteractionRequest.setWidth(requestMessage.getWidth());
        if (requestMessage.getHeight() != null)
            avatarInteractionRequest.setHeight(requestMessage.getHeight());
        if (requestMessage.getAue() != null)
            avatarInteractionRequest.setAue(requestMessage.getAue());
        // Background data is Base64-decoded like data. cardData below is instead sent as the
        // string's bytes in the platform default charset, without decoding.
        if (requestMessage.getBgData() != null)
            avatarInteractionRequest.setBgData(ByteString.copyFrom(Base64Utils.decode(requestMessage.getBgData().getBytes())));
        if (requestMessage.getBgUrl() != null)
            avatarInteractionRequest.setBgUrl(requestMessage.getBgUrl());
        if (requestMessage.getPushMode() != null)
            avatarInteractionRequest.setPushMode(requestMessage.getPushMode());
        if (requestMessage.getExtend() != null)
            avatarInteractionRequest.setExtend(requestMessage.getExtend());
        if (requestMessage.getTextCache() != null)  // 设置aiui缓存开关
            avatarInteractionRequest.setAiuiType(requestMessage.getTextCache());
        if (requestMessage.getCardData() != null)
            avatarInteractionRequest.setCardData(ByteString.copyFrom(requestMessage.getCardData().getBytes()));
        if (requestMessage.getSubtitle() != null) { // 设置字幕
            // Any subtitle turns on ability 1 alongside the subtitle text.
            avatarInteractionRequest.setAbility(1);
            avatarInteractionRequest.setSubtitle(requestMessage.getSubtitle());
        }
        if (requestMessage.getSubtitleExtend() != null)
            avatarInteractionRequest.setSubtitleExtend(requestMessage.getSubtitleExtend());

        return avatarInteractionRequest.build();
    }
}
