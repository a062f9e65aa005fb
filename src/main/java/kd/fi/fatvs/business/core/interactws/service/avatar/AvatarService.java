/*
 * Declares the avatar session contract: Init binds a WebSocket session and opens the bidirectional
 * stream, sendText pushes requests onto it, and closeSession ends it. The two observer factories
 * build the response and request sides that Init wires together.
 */
package kd.fi.fatvs.business.core.interactws.service.avatar;

import io.grpc.stub.StreamObserver;

import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.message.BaseAvatarMessage;
import kd.fi.fatvs.business.core.interactws.message.WsRequestMessage;
import kd.fi.fatvs.business.core.interactws.service.common.ExtendResponseObserver;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AvatarInteractionRequest;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AvatarInteractionResponse;

public interface AvatarService {
    void Init(WebSocketSession webSocketSession);
    public String sid();
    void sendText(WsRequestMessage message, BaseAvatarMessage header, Integer avatarType);
    void closeSession();
    ExtendResponseObserver<AvatarInteractionResponse> getAvatarResultObserver(WebSocketSession webSocketSession);
    StreamObserver<AvatarInteractionRequest> getAvatarRequestObserver(ExtendResponseObserver<AvatarInteractionResponse> responseObserver);
}
