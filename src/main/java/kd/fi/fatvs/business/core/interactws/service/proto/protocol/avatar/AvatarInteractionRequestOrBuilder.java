package kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar;

/**
 * Read-only view of one request frame on the bidirectional Interact stream, shared by the message
 * and its builder. Every string field has a ByteString twin that returns the same value as UTF-8
 * bytes. Unset strings read as empty, unset numbers as 0 and unset bools as false, so presence
 * can't be checked for them. Only base and anchorExtend are message fields, so only they have
 * has-methods. Their getters return an empty default instance rather than null when unset. The
 * bytes fields data, bgData, logoData and cardData return an empty ByteString when unset. The
 * getter names must line up one-for-one with the 33 names in the AvatarInteractionRequest
 * reflection table in AvatarProto, in the same field order. Renaming or reordering a field means
 * changing the descriptor, that table and the message class together.
 */
public interface AvatarInteractionRequestOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>.protocol.BaseRequest base = 1;</code>
   */
  boolean hasBase();
  /**
   * <code>.protocol.BaseRequest base = 1;</code>
   */
  BaseRequest getBase();
  /**
   * <code>.protocol.BaseRequest base = 1;</code>
   */
  BaseRequestOrBuilder getBaseOrBuilder();

  /**
   * <pre>
   * set的token
   * </pre>
   *
   * <code>string token = 2;</code>
   */
  String getToken();
  /**
   * <pre>
   * set的token
   * </pre>
   *
   * <code>string token = 2;</code>
   */
  com.google.protobuf.ByteString
      getTokenBytes();

  /**
   * <code>string anchorId = 3;</code>
   */
  String getAnchorId();
  /**
   * <code>string anchorId = 3;</code>
   */
  com.google.protobuf.ByteString
      getAnchorIdBytes();

  /**
   * <pre>
   * 发音人的vcn
   * </pre>
   *
   * <code>string vcn = 4;</code>
   */
  String getVcn();
  /**
   * <pre>
   * 发音人的vcn
   * </pre>
   *
   * <code>string vcn = 4;</code>
   */
  com.google.protobuf.ByteString
      getVcnBytes();

  /**
   * <pre>
   * 本次会话id，保持唯一就行
   * </pre>
   *
   * <code>string sid = 5;</code>
   */
  String getSid();
  /**
   * <pre>
   * 本次会话id，保持唯一就行
   * </pre>
   *
   * <code>string sid = 5;</code>
   */
  com.google.protobuf.ByteString
      getSidBytes();

  /**
   * <pre>
   * 输入类型
   * </pre>
   *
   * <code>string type = 6;</code>
   */
  String getType();
  /**
   * <pre>
   * 输入类型
   * </pre>
   *
   * <code>string type = 6;</code>
   */
  com.google.protobuf.ByteString
      getTypeBytes();

  /**
   * <code>int32 frameStatus = 7;</code>
   */
  int getFrameStatus();

  /**
   * <pre>
   * 输入音频的data,或非第一帧的图像
   * </pre>
   *
   * <code>bytes data = 8;</code>
   */
  com.google.protobuf.ByteString getData();

  /**
   * <pre>
   * 输入图像的宽
   * </pre>
   *
   * <code>int32 width = 9;</code>
   */
  int getWidth();

  /**
   * <pre>
   * 图像高
   * </pre>
   *
   * <code>int32 height = 10;</code>
   */
  int getHeight();

  /**
   * <pre>
   * 合成音频的格式
   * </pre>
   *
   * <code>string aue = 11;</code>
   */
  String getAue();
  /**
   * <pre>
   * 合成音频的格式
   * </pre>
   *
   * <code>string aue = 11;</code>
   */
  com.google.protobuf.ByteString
      getAueBytes();

  /**
   * <pre>
   * 背景类型
   * </pre>
   *
   * <code>int32 bgType = 12;</code>
   */
  int getBgType();

  /**
   * <pre>
   * 背景URL
   * </pre>
   *
   * <code>string bgUrl = 13;</code>
   */
  String getBgUrl();
  /**
   * <pre>
   * 背景URL
   * </pre>
   *
   * <code>string bgUrl = 13;</code>
   */
  com.google.protobuf.ByteString
      getBgUrlBytes();

  /**
   * <code>int32 pushMode = 14;</code>
   */
  int getPushMode();

  /**
   * <code>string pushUrl = 15;</code>
   */
  String getPushUrl();
  /**
   * <code>string pushUrl = 15;</code>
   */
  com.google.protobuf.ByteString
      getPushUrlBytes();

  /**
   * <pre>
   * 扩充字段备用
   * </pre>
   *
   * <code>string extend = 16;</code>
   */
  String getExtend();
  /**
   * <pre>
   * 扩充字段备用
   * </pre>
   *
   * <code>string extend = 16;</code>
   */
  com.google.protobuf.ByteString
      getExtendBytes();

  /**
   * <code>int32 aiuiType = 17;</code>
   */
  int getAiuiType();

  /**
   * <pre>
   * 传递的背景图
   * </pre>
   *
   * <code>bytes bgData = 18;</code>
   */
  com.google.protobuf.ByteString getBgData();

  /**
   * <pre>
   * 传递的logo图
   * </pre>
   *
   * <code>bytes logoData = 19;</code>
   */
  com.google.protobuf.ByteString getLogoData();

  /**
   * <pre>
   * 传递的浮层图
   * </pre>
   *
   * <code>bytes cardData = 20;</code>
   */
  com.google.protobuf.ByteString getCardData();

  /**
   * <pre>
   * 渲染引擎推流地址
   * </pre>
   *
   * <code>string engineAddr = 21;</code>
   */
  String getEngineAddr();
  /**
   * <pre>
   * 渲染引擎推流地址
   * </pre>
   *
   * <code>string engineAddr = 21;</code>
   */
  com.google.protobuf.ByteString
      getEngineAddrBytes();

  /**
   * <code>bool customerInterrupt = 22;</code>
   */
  boolean getCustomerInterrupt();

  /**
   * <code>int32 taskType = 23;</code>
   */
  int getTaskType();

  /**
   * <pre>
   * 推流扩展字段
   * </pre>
   *
   * <code>string streamExtend = 24;</code>
   */
  String getStreamExtend();
  /**
   * <pre>
   * 推流扩展字段
   * </pre>
   *
   * <code>string streamExtend = 24;</code>
   */
  com.google.protobuf.ByteString
      getStreamExtendBytes();

  /**
   * <pre>
   * 能力控制
   * </pre>
   *
   * <code>int32 ability = 25;</code>
   */
  int getAbility();

  /**
   * <code>string language = 26;</code>
   */
  String getLanguage();
  /**
   * <code>string language = 26;</code>
   */
  com.google.protobuf.ByteString
      getLanguageBytes();

  /**
   * <pre>
   *是否支持字幕
   * </pre>
   *
   * <code>bool subtitle = 27;</code>
   */
  boolean getSubtitle();

  /**
   * <pre>
   *字幕参数
   * </pre>
   *
   * <code>string subtitleExtend = 28;</code>
   */
  String getSubtitleExtend();
  /**
   * <pre>
   *字幕参数
   * </pre>
   *
   * <code>string subtitleExtend = 28;</code>
   */
  com.google.protobuf.ByteString
      getSubtitleExtendBytes();

  /**
   * <pre>
   *是否需要出vc字节
   * </pre>
   *
   * <code>bool needVc = 29;</code>
   */
  boolean getNeedVc();

  /**
   * <pre>
   *主播扩展字段
   * </pre>
   *
   * <code>.protocol.AnchorExtend anchorExtend = 30;</code>
   */
  boolean hasAnchorExtend();
  /**
   * <pre>
   *主播扩展字段
   * </pre>
   *
   * <code>.protocol.AnchorExtend anchorExtend = 30;</code>
   */
  AnchorExtend getAnchorExtend();
  /**
   * <pre>
   *主播扩展字段
   * </pre>
   *
   * <code>.protocol.AnchorExtend anchorExtend = 30;</code>
   */
  AnchorExtendOrBuilder getAnchorExtendOrBuilder();

  /**
   * <pre>
   *标识动作
   * </pre>
   *
   * <code>string actionStr = 31;</code>
   */
  String getActionStr();
  /**
   * <pre>
   *标识动作
   * </pre>
   *
   * <code>string actionStr = 31;</code>
   */
  com.google.protobuf.ByteString
      getActionStrBytes();

  /**
   * <code>string faceId = 32;</code>
   */
  String getFaceId();
  /**
   * <code>string faceId = 32;</code>
   */
  com.google.protobuf.ByteString
      getFaceIdBytes();

  /**
   * <code>string xrtcExtend = 33;</code>
   */
  String getXrtcExtend();
  /**
   * <code>string xrtcExtend = 33;</code>
   */
  com.google.protobuf.ByteString
      getXrtcExtendBytes();
}
