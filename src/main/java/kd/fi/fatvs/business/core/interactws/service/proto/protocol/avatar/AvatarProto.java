/*
 * Holds the avatar interaction schema at run time. When the class loads, a static initializer
 * rebuilds a file descriptor from an embedded serialized form. It then takes the descriptor of
 * each of the five message types by position and pairs it with a field accessor table. The message
 * and builder classes of this package read those package-private fields to resolve fields by name
 * through reflection, and getDescriptor hands the file descriptor to other code such as the gRPC
 * schema suppliers. The shown code writes every field only inside that initializer.
 */
package kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar;

public final class AvatarProto {
  /**
   * The constructor is private, so the class is a holder of static state and cannot be
   * instantiated from outside.
   */
  private AvatarProto() {}
  /**
   * Descriptors and accessor tables come in one pair per message type; each is static final and
   * assigned exactly once in the static block below, and package-private so other classes in this
   * package can read it.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_protocol_BaseRequest_descriptor;
  /**
   * An accessor table maps the fields of a descriptor to the get, set and has methods of the
   * message class, so reflective calls such as getField work by field name.
   */
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_protocol_BaseRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_protocol_AvatarInteractionRequest_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_protocol_AvatarInteractionRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_protocol_AnchorExtend_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_protocol_AnchorExtend_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_protocol_BaseResponse_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_protocol_BaseResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_protocol_AvatarInteractionResponse_descriptor;
  static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_protocol_AvatarInteractionResponse_fieldAccessorTable;

  /**
   * Returns the descriptor built in the static initializer; Java finishes that initializer before
   * any outside call to a static method of this class runs, so callers never see null here.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned once, in the static block below; getDescriptor is its only reader in this class.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema, split into string literals joined by plus signs and read as raw bytes; it
    // must stay exactly as is, because any change breaks parsing when the class loads.
    String[] descriptorData = {
      "\n\026proto/avatar_hci.proto\022\010protocol\"n\n\013Ba" +
      "seRequest\022\r\n\005appId\030\001 \001(\t\022\021\n\ttimestamp\030\002 " +
      "\001(\t\022\017\n\007version\030\003 \001(\t\022\016\n\006authid\030\004 \001(\t\022\017\n\007a" +
      "ppType\030\005 \001(\005\022\013\n\003cid\030\006 \001(\t\"\210\005\n\030AvatarInter" +
      "actionRequest\022#\n\004base\030\001 \001(\0132\025.protocol.B" +
      "aseRequest\022\r\n\005token\030\002 \001(\t\022\020\n\010anchorId\030\003 " +
      "\001(\t\022\013\n\003vcn\030\004 \001(\t\022\013\n\003sid\030\005 \001(\t\022\014\n\004type\030\006 " +
      "\001(\t\022\023\n\013frameStatus\030\007 \001(\005\022\014\n\004data\030\010 \001(\014\022\r\n" +
      "\005width\030\t \001(\005\022\016\n\006height\030\n \001(\005\022\013\n\003aue\030\013 \001(\t" +
      "\022\016\n\006bgType\030\014 \001(\005\022\r\n\005bgUrl\030\r \001(\t\022\020\n\010pushMo" +
      "de\030\016 \001(\005\022\017\n\007pushUrl\030\017 \001(\t\022\016\n\006extend\030\020 \001(\t" +
      "\022\020\n\010aiuiType\030\021 \001(\005\022\016\n\006bgData\030\022 \001(\014\022\020\n\blog" +
      "oData\030\023 \001(\014\022\020\n\010cardData\030\024 \001(\014\022\022\n\nengineAd" +
      "dr\030\025 \001(\t\022\031\n\021customerInterrupt\030\026 \001(\010\022\020\n\bt" +
      "askType\030\027 \001(\005\022\024\n\014streamExtend\030\030 \001(\t\022\017\n\007ab" +
      "ility\030\031 \001(\005\022\020\n\010language\030\032 \001(\t\022\020\n\010subtitle" +
      "\030\033 \001(\010\022\026\n\016subtitleExtend\030\034 \001(\t\022\016\n\006needVc\030" +
      "\035 \001(\010\022,\n\014anchorExtend\030\036 \001(\0132\026.protocol.An" +
      "chorExtend\022\021\n\tactionStr\030\037 \001(\t\022\016\n\006faceId\030 " +
      " \001(\t\022\022\n\nxrtcExtend\030! \001(\t\"\210\002\n\014AnchorExtend" +
      "\022\027\n\017anchorHeightPct\030\001 \001(\002\022\024\n\fanchorCutPct" +
      "\030\002 \001(\002\022\027\n\017anchorXLocation\030\003 \001(\005\022\027\n\017anchor" +
      "YLocation\030\004 \001(\005\022\026\n\016anchorMaskLeft\030\005 \001(\005\022\025" +
      "\n\ranchorMaskTop\030\006 \001(\005\022\027\n\017anchorMaskRight\030" +
      "\007 \001(\005\022\030\n\020anchorMaskBottom\030\010 \001(\005\022\031\n\021anchor" +
      "EngineWidth\030\t \001(\005\022\032\n\022anchorEngineHeight\030\n" +
      " \001(\005\")\n\014BaseResponse\022\014\n\004code\030\001 \001(\t\022\013\n\003msg" +
      "\030\002 \001(\t\"\234\001\n\031AvatarInteractionResponse\022$\n\004" +
      "base\030\001 \001(\0132\026.protocol.BaseResponse\022\013\n\003sid" +
      "\030\002 \001(\t\022\014\n\004type\030\003 \001(\t\022\014\n\004data\030\004 \001(\014\022\016\n\006sta" +
      "tus\030\005 \001(\t\022\f\n\004asid\030\006 \001(\t\022\022\n\nextendData\030\007 \001" +
      "(\f2p\n\023AvatarRTInteraction\022Y\n\010Interact\022\".p" +
      "rotocol.AvatarInteractionRequest\032#.proto" +
      "col.AvatarInteractionResponse\"\000(\0010\001BG\n6c" +
      "n.xfyun.avatar.avatarws.service.proto.pr" +
      "otocol.avatarB\013AvatarProtoP\001b\006proto3"
    };
    // Parses the serialized form into a FileDescriptor with an empty dependency array, so the
    // schema must import no other file; a malformed byte sequence makes this throw and class
    // loading fail.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData, new com.google.protobuf.Descriptors.FileDescriptor[] {
      });
    // Message types are fetched by declaration position: index 0 is BaseRequest, then
    // AvatarInteractionRequest, AnchorExtend, BaseResponse and AvatarInteractionResponse at 1
    // through 4; reordering the schema without updating these indexes would pair each class with
    // the wrong descriptor.
    internal_static_protocol_BaseRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The name array lists each field in field-number order as the capitalized stem of its
    // accessors, so AppId resolves to getAppId and setAppId; its six entries must match the six
    // fields of the descriptor.
    internal_static_protocol_BaseRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_protocol_BaseRequest_descriptor,
        new String[] { "AppId", "Timestamp", "Version", "Authid", "AppType", "Cid", });
    internal_static_protocol_AvatarInteractionRequest_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Thirty-three names, one per request field in number order; Base and AnchorExtend are nested
    // messages, so their entries also resolve the has methods hasBase and hasAnchorExtend.
    internal_static_protocol_AvatarInteractionRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_protocol_AvatarInteractionRequest_descriptor,
        new String[] { "Base", "Token", "AnchorId", "Vcn", "Sid", "Type", "FrameStatus", "Data", "Width", "Height", "Aue", "BgType", "BgUrl", "PushMode", "PushUrl", "Extend", "AiuiType", "BgData", "LogoData", "CardData", "EngineAddr", "CustomerInterrupt", "TaskType", "StreamExtend", "Ability", "Language", "Subtitle", "SubtitleExtend", "NeedVc", "AnchorExtend", "ActionStr", "FaceId", "XrtcExtend", });
    internal_static_protocol_AnchorExtend_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Ten names for the anchor layout fields: two float percentages first, then integer position,
    // mask and canvas values.
    internal_static_protocol_AnchorExtend_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_protocol_AnchorExtend_descriptor,
        new String[] { "AnchorHeightPct", "AnchorCutPct", "AnchorXLocation", "AnchorYLocation", "AnchorMaskLeft", "AnchorMaskTop", "AnchorMaskRight", "AnchorMaskBottom", "AnchorEngineWidth", "AnchorEngineHeight", });
    internal_static_protocol_BaseResponse_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // BaseResponse has two fields, so its table lists just Code and Msg.
    internal_static_protocol_BaseResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_protocol_BaseResponse_descriptor,
        new String[] { "Code", "Msg", });
    internal_static_protocol_AvatarInteractionResponse_descriptor =
      getDescriptor().getMessageTypes().get(4);
    // Seven names for the response, in the same order as its field numbers and its getters.
    internal_static_protocol_AvatarInteractionResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_protocol_AvatarInteractionResponse_descriptor,
        new String[] { "Base", "Sid", "Type", "Data", "Status", "Asid", "ExtendData", });
  }

  /**
   * The schema declares no extensions, so registering into a lite registry adds nothing, but
   * callers can still invoke it the same way as for any other schema holder.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast is needed: ExtensionRegistry is a subtype of ExtensionRegistryLite, so without it
    // overload resolution would pick this same method and recurse until the stack overflows.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
}
