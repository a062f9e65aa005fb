/*
 * Provides the client and server bindings for one bidirectional streaming call, Interact, which
 * exchanges avatar interaction requests and responses over gRPC. A lazily built method descriptor
 * holds the method name, streaming type and protobuf marshallers. The stubs, the server base class
 * and the service descriptor all fetch it through getInteractMethod, so they share one instance.
 * On the server, bindService routes incoming calls through MethodHandlers to the interact method
 * of a subclass; on the client, only the async stub can open the stream. Schema suppliers link
 * both descriptors back to AvatarProto for reflection.
 */
package kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar;

public final class AvatarRTInteractionGrpc {

  private AvatarRTInteractionGrpc() {}

  /**
   * Fully qualified service name; joined with the method name it forms the path
   * protocol.AvatarRTInteraction/Interact.
   */
  public static final String SERVICE_NAME = "protocol.AvatarRTInteraction";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<AvatarInteractionRequest,
      AvatarInteractionResponse> getInteractMethod;

  /**
   * Builds the method descriptor on first use with double-checked locking. The volatile field lets
   * threads skip the lock once it is set, the second check under the lock stops two threads from
   * each building one, and the local copy avoids a second volatile read on return.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "Interact",
      requestType = AvatarInteractionRequest.class,
      responseType = AvatarInteractionResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<AvatarInteractionRequest,
      AvatarInteractionResponse> getInteractMethod() {
    io.grpc.MethodDescriptor<AvatarInteractionRequest, AvatarInteractionResponse> getInteractMethod;
    if ((getInteractMethod = AvatarRTInteractionGrpc.getInteractMethod) == null) {
      synchronized (AvatarRTInteractionGrpc.class) {
        if ((getInteractMethod = AvatarRTInteractionGrpc.getInteractMethod) == null) {
          // BIDI_STREAMING lets both sides send any number of messages on one call. The
          // marshallers serialize with protobuf and parse using the default instances as
          // prototypes, and the supplier ties this descriptor to the Interact entry of the schema.
          AvatarRTInteractionGrpc.getInteractMethod = getInteractMethod =
              io.grpc.MethodDescriptor.<AvatarInteractionRequest, AvatarInteractionResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "Interact"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AvatarInteractionRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  AvatarInteractionResponse.getDefaultInstance()))
              .setSchemaDescriptor(new AvatarRTInteractionMethodDescriptorSupplier("Interact"))
              .build();
        }
      }
    }
    return getInteractMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static AvatarRTInteractionStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets the shared AbstractStub.newStub create the stub with default call
    // options, because the stub constructor is private to this class.
    io.grpc.stub.AbstractStub.StubFactory<AvatarRTInteractionStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AvatarRTInteractionStub>() {
        @java.lang.Override
        public AvatarRTInteractionStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AvatarRTInteractionStub(channel, callOptions);
        }
      };
    return AvatarRTInteractionStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static AvatarRTInteractionBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Created the same way, but, as its class below shows, this stub exposes no Interact call;
    // gRPC blocking stubs do not offer client or bidirectional streaming.
    io.grpc.stub.AbstractStub.StubFactory<AvatarRTInteractionBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AvatarRTInteractionBlockingStub>() {
        @java.lang.Override
        public AvatarRTInteractionBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AvatarRTInteractionBlockingStub(channel, callOptions);
        }
      };
    return AvatarRTInteractionBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static AvatarRTInteractionFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Likewise the future stub carries no Interact method, since gRPC future stubs serve only
    // unary calls.
    io.grpc.stub.AbstractStub.StubFactory<AvatarRTInteractionFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<AvatarRTInteractionFutureStub>() {
        @java.lang.Override
        public AvatarRTInteractionFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new AvatarRTInteractionFutureStub(channel, callOptions);
        }
      };
    return AvatarRTInteractionFutureStub.newStub(factory, channel);
  }

  /**
   * Server side: a subclass overrides interact and registers itself with a server through
   * bindService.
   */
  public static abstract class AvatarRTInteractionImplBase implements io.grpc.BindableService {

    /**
     * Default when not overridden: the call is answered with an UNIMPLEMENTED status, and the
     * returned observer discards any requests the client sends.
     */
    public io.grpc.stub.StreamObserver<AvatarInteractionRequest> interact(
        io.grpc.stub.StreamObserver<AvatarInteractionResponse> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getInteractMethod(), responseObserver);
    }

    /**
     * Final so subclasses cannot change the wiring: it registers the single method under the
     * service descriptor, wrapping the handler with asyncBidiStreamingCall so each incoming call
     * reaches interact through METHODID_INTERACT.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getInteractMethod(),
            io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
              new MethodHandlers<
                AvatarInteractionRequest,
                AvatarInteractionResponse>(
                  this, METHODID_INTERACT)))
          .build();
    }
  }

  public static final class AvatarRTInteractionStub extends io.grpc.stub.AbstractAsyncStub<AvatarRTInteractionStub> {
    private AvatarRTInteractionStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * gRPC calls build when a with method, such as withDeadline, needs a copy of this stub with
     * changed call options.
     */
    @java.lang.Override
    protected AvatarRTInteractionStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AvatarRTInteractionStub(channel, callOptions);
    }

    /**
     * Opens a new call on the channel with this stub's current options and returns the observer
     * for sending requests; responses arrive on responseObserver.
     */
    public io.grpc.stub.StreamObserver<AvatarInteractionRequest> interact(
        io.grpc.stub.StreamObserver<AvatarInteractionResponse> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getInteractMethod(), getCallOptions()), responseObserver);
    }
  }

  public static final class AvatarRTInteractionBlockingStub extends io.grpc.stub.AbstractBlockingStub<AvatarRTInteractionBlockingStub> {
    private AvatarRTInteractionBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AvatarRTInteractionBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AvatarRTInteractionBlockingStub(channel, callOptions);
    }
  }

  public static final class AvatarRTInteractionFutureStub extends io.grpc.stub.AbstractFutureStub<AvatarRTInteractionFutureStub> {
    private AvatarRTInteractionFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected AvatarRTInteractionFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new AvatarRTInteractionFutureStub(channel, callOptions);
    }
  }

  /**
   * The single method id; MethodHandlers switches on it, so any added method would need its own id
   * and case.
   */
  private static final int METHODID_INTERACT = 0;

  /**
   * Implements every server handler shape so one class can serve any call kind; only the
   * bidirectional entry point below has a live case.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AvatarRTInteractionImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(AvatarRTInteractionImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Entry point for unary and server-streaming calls; no method of that kind exists, so every id
     * falls through to the AssertionError.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    /**
     * Entry point for client-streaming and bidirectional calls; the casts are unchecked because
     * Req and Resp are erased, and they hold only while METHODID_INTERACT is paired with the
     * request and response types of Interact.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_INTERACT:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.interact(
              (io.grpc.stub.StreamObserver<AvatarInteractionResponse>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Supplies the schema to gRPC reflection and tooling: the file descriptor from AvatarProto, and
   * the service found in it by name, which must match the service name in that schema or the
   * lookup returns null.
   */
  private static abstract class AvatarRTInteractionBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    AvatarRTInteractionBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return AvatarProto.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("AvatarRTInteraction");
    }
  }

  private static final class AvatarRTInteractionFileDescriptorSupplier
      extends AvatarRTInteractionBaseDescriptorSupplier {
    AvatarRTInteractionFileDescriptorSupplier() {}
  }

  /**
   * Adds the lookup of one method by the name it was given, which is Interact here.
   */
  private static final class AvatarRTInteractionMethodDescriptorSupplier
      extends AvatarRTInteractionBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    AvatarRTInteractionMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached service descriptor, built on first request with the same double-checked locking as the
   * method descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      // Calling getInteractMethod while holding this lock does not deadlock: it synchronizes on
      // the same class object, and Java monitors are reentrant.
      synchronized (AvatarRTInteractionGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new AvatarRTInteractionFileDescriptorSupplier())
              .addMethod(getInteractMethod())
              .build();
        }
      }
    }
    return result;
  }
}
