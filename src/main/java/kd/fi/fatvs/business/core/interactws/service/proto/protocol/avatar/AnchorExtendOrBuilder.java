package kd.fi.fatvs.business.core.interactws.service.proto.protocol.avatar;

/**
 * Read-only view shared by AnchorExtend and its builder. All ten fields are proto3 scalars, so an
 * unset one reads as 0. A zero coordinate, percentage or canvas size therefore looks the same as
 * one that was never sent.
 */
public interface AnchorExtendOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   *抠图后主播头顶到下巴的高度占整个主播视频的高度
   * </pre>
   *
   * <code>float anchorHeightPct = 1;</code>
   */
  float getAnchorHeightPct();

  /**
   * <pre>
   *下身切割的百分比
   * </pre>
   *
   * <code>float anchorCutPct = 2;</code>
   */
  float getAnchorCutPct();

  /**
   * <pre>
   *主播左上角X坐标
   * </pre>
   *
   * <code>int32 anchorXLocation = 3;</code>
   */
  int getAnchorXLocation();

  /**
   * <pre>
   *主播左上角Y坐标
   * </pre>
   *
   * <code>int32 anchorYLocation = 4;</code>
   */
  int getAnchorYLocation();

  /**
   * <pre>
   *avatar中的人像需要被主播视频中的avatar抠图挡住的区域坐标（左）
   * </pre>
   *
   * <code>int32 anchorMaskLeft = 5;</code>
   */
  int getAnchorMaskLeft();

  /**
   * <pre>
   *avatar中的人像需要被主播视频中的avatar抠图挡住的区域坐标（上）
   * </pre>
   *
   * <code>int32 anchorMaskTop = 6;</code>
   */
  int getAnchorMaskTop();

  /**
   * <pre>
   *avatar中的人像需要被主播视频中的avatar抠图挡住的区域坐标（右）
   * </pre>
   *
   * <code>int32 anchorMaskRight = 7;</code>
   */
  int getAnchorMaskRight();

  /**
   * <pre>
   *avatar中的人像需要被主播视频中的avatar抠图挡住的区域坐标（下）
   * </pre>
   *
   * <code>int32 anchorMaskBottom = 8;</code>
   */
  int getAnchorMaskBottom();

  /**
   * <pre>
   *主播端画布的宽
   * </pre>
   *
   * <code>int32 anchorEngineWidth = 9;</code>
   */
  int getAnchorEngineWidth();

  /**
   * <pre>
   *主播端画布的高
   * </pre>
   *
   * <code>int32 anchorEngineHeight = 10;</code>
   */
  int getAnchorEngineHeight();
}
