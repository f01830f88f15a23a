/*
 * Holds the space to reserve on each side of a display area as an immutable protobuf message of
 * four int64 fields, with a Wire adapter that sizes, encodes and decodes it. Values are gathered
 * in Builder, either by callers or by decode, and build freezes them together with any
 * unknown-field bytes. A null side is absent and not written, whereas a side set to zero is
 * written, because the DEFAULT_ constants are never substituted. Tags this class does not list
 * survive a decode and re-encode round trip.
 */
package com.ixtavio.overseas.ad.biz.strategy.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.ReverseProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * 展示位置
 */
public final class DisplayLocation extends Message<DisplayLocation, DisplayLocation.Builder> {
  public static final ProtoAdapter<DisplayLocation> ADAPTER = new ProtoAdapter_DisplayLocation();

  private static final long serialVersionUID = 0L;

  /**
   * Zero defaults for callers to read; build and decode never substitute them for a null side.
   */
  public static final Long DEFAULT_LEFT = 0L;

  public static final Long DEFAULT_TOP = 0L;

  public static final Long DEFAULT_RIGHT = 0L;

  public static final Long DEFAULT_BOTTOM = 0L;

  /**
   * 左边预留宽度
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long left;

  /**
   * 距离设备区域顶部预留高度
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long top;

  /**
   * 距离设备区域右边预留宽度
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long right;

  /**
   * 距离设备区域底部预留高度
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long bottom;

  public DisplayLocation(Long left, Long top, Long right, Long bottom) {
    this(left, top, right, bottom, ByteString.EMPTY);
  }

  /**
   * unknownFields carries the raw bytes of unlisted tags; the four-argument form passes an empty
   * ByteString.
   */
  public DisplayLocation(Long left, Long top, Long right, Long bottom, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.left = left;
    builder.top = top;
    builder.right = right;
    builder.bottom = bottom;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DisplayLocation)) return false;
    DisplayLocation o = (DisplayLocation) other;
    // Unknown-field bytes are compared as well as the four sides.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(left, o.left)
        && Internal.equals(top, o.top)
        && Internal.equals(right, o.right)
        && Internal.equals(bottom, o.bottom);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With every side null, the result is unknownFields().hashCode() multiplied by 37 four
      // times, that is by 1874161, wrapping on int overflow; a final 0 is not cached and is
      // recomputed on the next call.
      result = unknownFields().hashCode();
      result = result * 37 + (left != null ? left.hashCode() : 0);
      result = result * 37 + (top != null ? top.hashCode() : 0);
      result = result * 37 + (right != null ? right.hashCode() : 0);
      result = result * 37 + (bottom != null ? bottom.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (left != null) builder.append(", left=").append(left);
    if (top != null) builder.append(", top=").append(top);
    if (right != null) builder.append(", right=").append(right);
    if (bottom != null) builder.append(", bottom=").append(bottom);
    // The first ", " is replaced by the type name, so left=0 and top=10 give
    // DisplayLocation{left=0, top=10}.
    return builder.replace(0, 2, "DisplayLocation{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<DisplayLocation, Builder> {
    public Long left;

    public Long top;

    public Long right;

    public Long bottom;

    public Builder() {
    }

    /**
     * 左边预留宽度
     */
    public Builder left(Long left) {
      this.left = left;
      return this;
    }

    /**
     * 距离设备区域顶部预留高度
     */
    public Builder top(Long top) {
      this.top = top;
      return this;
    }

    /**
     * 距离设备区域右边预留宽度
     */
    public Builder right(Long right) {
      this.right = right;
      return this;
    }

    /**
     * 距离设备区域底部预留高度
     */
    public Builder bottom(Long bottom) {
      this.bottom = bottom;
      return this;
    }

    @Override
    public DisplayLocation build() {
      // Sides never set reach the message as null.
      return new DisplayLocation(left, top, right, bottom, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_DisplayLocation extends ProtoAdapter<DisplayLocation> {
    public ProtoAdapter_DisplayLocation() {
      super(FieldEncoding.LENGTH_DELIMITED, DisplayLocation.class, "type.googleapis.com/DisplayLocation", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(DisplayLocation value) {
      // Must equal what encode writes. left=0 costs 2 bytes (tag byte 8, varint 0), while -1 costs
      // 11, since negative int64 varints always take ten bytes.
      return ProtoAdapter.INT64.encodedSizeWithTag(1, value.left)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.top)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.right)
          + ProtoAdapter.INT64.encodedSizeWithTag(4, value.bottom)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DisplayLocation value) throws IOException {
      ProtoAdapter.INT64.encodeWithTag(writer, 1, value.left);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.top);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.right);
      ProtoAdapter.INT64.encodeWithTag(writer, 4, value.bottom);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, DisplayLocation value) throws IOException {
      // Written back to front because the reverse writer prepends, which leaves left, top, right,
      // bottom and then unknown fields in the output, the same as the forward encode.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.INT64.encodeWithTag(writer, 4, value.bottom);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.right);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.top);
      ProtoAdapter.INT64.encodeWithTag(writer, 1, value.left);
    }

    @Override
    public DisplayLocation decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; skipped tags are gathered under the token
      // for endMessageAndGetUnknownFields.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A side that appears twice keeps its last value.
          case 1: builder.left(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.top(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.right(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.bottom(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
            break;
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public DisplayLocation redact(DisplayLocation value) {
      // No side is marked redacted, so the result differs from the input only in having no unknown
      // fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
