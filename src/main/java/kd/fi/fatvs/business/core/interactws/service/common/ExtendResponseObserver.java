/*
 * A gRPC StreamObserver that can also be handed a WebSocket session and can return an extra
 * IatMessage along with the streamed values.
 */
package kd.fi.fatvs.business.core.interactws.service.common;

import io.grpc.stub.StreamObserver;

import kd.fi.fatvs.business.core.interactws.WebSocketSession;
import kd.fi.fatvs.business.core.interactws.message.IatMessage;

public interface ExtendResponseObserver<T> extends StreamObserver<T> {

    /**
     * 获取额外数据
     */
    IatMessage getExtra();

    /**
     * 设置session信息
     */
    void setSession(WebSocketSession session);
}
