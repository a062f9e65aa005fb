package kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar;

/**
 * Read-only view of one reply frame on the Interact stream. Only base is a message field with a
 * has-method, and getBase yields an empty BaseResponse when unset. data and extendData are raw
 * bytes and read as empty when unset. The string fields read as empty when unset and also come as
 * UTF-8 ByteString.
 */
public interface AvatarInteractionResponseOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>.protocol.BaseResponse base = 1;</code>
   */
  boolean hasBase();
  /**
   * <code>.protocol.BaseResponse base = 1;</code>
   */
  BaseResponse getBase();
  /**
   * <code>.protocol.BaseResponse base = 1;</code>
   */
  BaseResponseOrBuilder getBaseOrBuilder();

  /**
   * <pre>
   * 会话id
   * </pre>
   *
   * <code>string sid = 2;</code>
   */
  String getSid();
  /**
   * <pre>
   * 会话id
   * </pre>
   *
   * <code>string sid = 2;</code>
   */
  com.google.protobuf.ByteString
      getSidBytes();

  /**
   * <pre>
   * 数据类型
   * </pre>
   *
   * <code>string type = 3;</code>
   */
  String getType();
  /**
   * <pre>
   * 数据类型
   * </pre>
   *
   * <code>string type = 3;</code>
   */
  com.google.protobuf.ByteString
      getTypeBytes();

  /**
   * <code>bytes data = 4;</code>
   */
  com.google.protobuf.ByteString getData();

  /**
   * <pre>
   *本次交互的状态
   * </pre>
   *
   * <code>string status = 5;</code>
   */
  String getStatus();
  /**
   * <pre>
   *本次交互的状态
   * </pre>
   *
   * <code>string status = 5;</code>
   */
  com.google.protobuf.ByteString
      getStatusBytes();

  /**
   * <pre>
   * 语音合成Asr会话id
   * </pre>
   *
   * <code>string asid = 6;</code>
   */
  String getAsid();
  /**
   * <pre>
   * 语音合成Asr会话id
   * </pre>
   *
   * <code>string asid = 6;</code>
   */
  com.google.protobuf.ByteString
      getAsidBytes();

  /**
   * <pre>
   * txt结果码
   * </pre>
   *
   * <code>bytes extendData = 7;</code>
   */
  com.google.protobuf.ByteString getExtendData();
}
