// Stand-in for the digital-human interaction server (gRPC protocol.AvatarRTInteraction/Interact on loopback):
// answers each request on the stream with a response made from it.
package kd.bos.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.google.protobuf.ByteString;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AvatarInteractionRequest;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AvatarInteractionResponse;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.AvatarRTInteractionGrpc;
import kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar.BaseResponse;

public class AvatarServer extends AvatarRTInteractionGrpc.AvatarRTInteractionImplBase {

    /** The system property that points the avatar client at a server ({@code host:port}). */
    public static final String TARGET = "fatvs.avatar.target";

    private static Server server;

    /** Starts the server once on {@code port} (0: a free one) and points the client at it; returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
                    .addService(new AvatarServer()).build().start();
        }
        System.setProperty(TARGET, "127.0.0.1:" + server.getPort());
        return server.getPort();
    }

    /** Stops the server, if it runs. */
    public static synchronized void stop() {
        if (server != null) {
            server.shutdownNow();
            server = null;
        }
    }

    @Override
    public StreamObserver<AvatarInteractionRequest> interact(StreamObserver<AvatarInteractionResponse> responses) {
        return new StreamObserver<AvatarInteractionRequest>() {
            @Override
            public void onNext(AvatarInteractionRequest request) {
                synchronized (responses) {
                    responses.onNext(answer(request));
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onCompleted() {
                synchronized (responses) {
                    responses.onCompleted();
                }
            }
        };
    }

    /**
     * Heartbeat (-99) gets a pong (-4); the start (0) gets its stream address, made from the anchor, session
     * and size; any other type is echoed with its data.
     */
    private static AvatarInteractionResponse answer(AvatarInteractionRequest request) {
        AvatarInteractionResponse.Builder response = AvatarInteractionResponse.newBuilder()
                .setBase(BaseResponse.newBuilder().setCode("000000").setMsg("success"))
                .setSid(request.getSid()).setAsid(request.getBase().getCid()).setType(request.getType())
                .setData(request.getData()).setStatus("done");
        if ("-99".equals(request.getType())) {
            response.setType("-4");
        } else if ("0".equals(request.getType())) {
            response.setData(ByteString.copyFrom("rtmp://127.0.0.1/live/" + request.getAnchorId() + "?sid="
                    + request.getSid() + "&size=" + request.getWidth() + "x" + request.getHeight(), StandardCharsets.UTF_8));
        }
        return response.build();
    }
}
