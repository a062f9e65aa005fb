package kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar;

/**
 * Read-only view of the common request header carried in AvatarInteractionRequest.base. Every
 * string field also comes as UTF-8 ByteString. Unset strings read as empty and appType reads as 0,
 * so an absent value can't be told apart from an empty one.
 */
public interface BaseRequestOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>string appId = 1;</code>
   */
  String getAppId();
  /**
   * <code>string appId = 1;</code>
   */
  com.google.protobuf.ByteString
      getAppIdBytes();

  /**
   * <code>string timestamp = 2;</code>
   */
  String getTimestamp();
  /**
   * <code>string timestamp = 2;</code>
   */
  com.google.protobuf.ByteString
      getTimestampBytes();

  /**
   * <code>string version = 3;</code>
   */
  String getVersion();
  /**
   * <code>string version = 3;</code>
   */
  com.google.protobuf.ByteString
      getVersionBytes();

  /**
   * <pre>
   *	用于鉴权 authid
   * </pre>
   *
   * <code>string authid = 4;</code>
   */
  String getAuthid();
  /**
   * <pre>
   *	用于鉴权 authid
   * </pre>
   *
   * <code>string authid = 4;</code>
   */
  com.google.protobuf.ByteString
      getAuthidBytes();

  /**
   * <code>int32 appType = 5;</code>
   */
  int getAppType();

  /**
   * <code>string cid = 6;</code>
   */
  String getCid();
  /**
   * <code>string cid = 6;</code>
   */
  com.google.protobuf.ByteString
      getCidBytes();
}
