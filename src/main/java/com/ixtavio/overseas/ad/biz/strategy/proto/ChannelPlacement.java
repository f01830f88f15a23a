/*
 * Describes one ad placement as an immutable protobuf message: scene type, display style,
 * placement id, channel and floor price, on tags 1 to 5. Builder or newBuilder assembles
 * instances, and ProtoAdapter_ChannelPlacement converts them to bytes and back. It hands the two
 * nested enum fields to the PosType and PosStyle adapters and the channel field to
 * Channel.ADAPTER. Decoding fills a fresh Builder and keeps every unrecognised tag or enum number
 * as unknown-field bytes before building, so a decode followed by an encode preserves data this
 * class does not model.
 */
package com.ixtavio.overseas.ad.biz.strategy.proto;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.ReverseProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class ChannelPlacement extends Message<ChannelPlacement, ChannelPlacement.Builder> {
  public static final ProtoAdapter<ChannelPlacement> ADAPTER = new ProtoAdapter_ChannelPlacement();

  private static final long serialVersionUID = 0L;

  /**
   * These are the schema defaults, but build and decode never apply them. Unset or absent fields
   * stay null, and readers must handle null, including for floorPrice, whose declared default is
   * 0.
   */
  public static final PosType DEFAULT_POSTYPE = PosType.UNKNOWN_TYPE;

  public static final PosStyle DEFAULT_POSSTYLE = PosStyle.UNKNOWN_STYLE;

  public static final String DEFAULT_PLACEMENTID = "";

  public static final Channel DEFAULT_CHANNEL = Channel.UNKNOWN;

  public static final Integer DEFAULT_FLOORPRICE = 0;

  /**
   * 广告场景
   */
  @WireField(
      tag = 1,
      adapter = "com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement$PosType#ADAPTER"
  )
  public final PosType posType;

  /**
   * 广告样式
   */
  @WireField(
      tag = 2,
      adapter = "com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement$PosStyle#ADAPTER"
  )
  public final PosStyle posStyle;

  /**
   * 广告位 id
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String placementId;

  /**
   * 媒体 channel，表示申请的是哪家渠道的广告
   */
  @WireField(
      tag = 4,
      adapter = "com.ixtavio.overseas.ad.biz.strategy.proto.Channel#ADAPTER"
  )
  public final Channel channel;

  /**
   * 广告位底价
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer floorPrice;

  public ChannelPlacement(PosType posType, PosStyle posStyle, String placementId, Channel channel,
      Integer floorPrice) {
    this(posType, posStyle, placementId, channel, floorPrice, ByteString.EMPTY);
  }

  /**
   * Unknown-field bytes passed here are written back on every encode. The five-argument
   * constructor passes an empty ByteString.
   */
  public ChannelPlacement(PosType posType, PosStyle posStyle, String placementId, Channel channel,
      Integer floorPrice, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.posType = posType;
    this.posStyle = posStyle;
    this.placementId = placementId;
    this.channel = channel;
    this.floorPrice = floorPrice;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.posType = posType;
    builder.posStyle = posStyle;
    builder.placementId = placementId;
    builder.channel = channel;
    builder.floorPrice = floorPrice;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ChannelPlacement)) return false;
    ChannelPlacement o = (ChannelPlacement) other;
    // Equality covers the unknown-field bytes as well as all five known fields, so the same values
    // with different leftover bytes compare unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(posType, o.posType)
        && Internal.equals(posStyle, o.posStyle)
        && Internal.equals(placementId, o.placementId)
        && Internal.equals(channel, o.channel)
        && Internal.equals(floorPrice, o.floorPrice);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, with 0 meaning not yet computed. The
    // fields are mixed in tag order, multiplying by 37 each step, and a null field contributes 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (posType != null ? posType.hashCode() : 0);
      result = result * 37 + (posStyle != null ? posStyle.hashCode() : 0);
      result = result * 37 + (placementId != null ? placementId.hashCode() : 0);
      result = result * 37 + (channel != null ? channel.hashCode() : 0);
      result = result * 37 + (floorPrice != null ? floorPrice.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (posType != null) builder.append(", posType=").append(posType);
    if (posStyle != null) builder.append(", posStyle=").append(posStyle);
    if (placementId != null) builder.append(", placementId=").append(Internal.sanitize(placementId));
    if (channel != null) builder.append(", channel=").append(channel);
    if (floorPrice != null) builder.append(", floorPrice=").append(floorPrice);
    // The leading ", " of the first present field is replaced by the class name. With every field
    // null the output is ChannelPlacement{}.
    return builder.replace(0, 2, "ChannelPlacement{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ChannelPlacement, Builder> {
    public PosType posType;

    public PosStyle posStyle;

    public String placementId;

    public Channel channel;

    public Integer floorPrice;

    public Builder() {
    }

    /**
     * 广告场景
     */
    public Builder posType(PosType posType) {
      this.posType = posType;
      return this;
    }

    /**
     * 广告样式
     */
    public Builder posStyle(PosStyle posStyle) {
      this.posStyle = posStyle;
      return this;
    }

    /**
     * 广告位 id
     */
    public Builder placementId(String placementId) {
      this.placementId = placementId;
      return this;
    }

    /**
     * 媒体 channel，表示申请的是哪家渠道的广告
     */
    public Builder channel(Channel channel) {
      this.channel = channel;
      return this;
    }

    /**
     * 广告位底价
     */
    public Builder floorPrice(Integer floorPrice) {
      this.floorPrice = floorPrice;
      return this;
    }

    @Override
    public ChannelPlacement build() {
      // Nothing is validated, so any combination of null fields can be built.
      return new ChannelPlacement(posType, posStyle, placementId, channel, floorPrice, super.buildUnknownFields());
    }
  }

  /**
   * 广告创意
   */
  public enum Creative implements WireEnum {
    /**
     * Only the value 0 is defined; fromValue maps 0 to this constant and every other number to
     * null. Unlike PosType and PosStyle, this enum declares no ADAPTER.
     */
    UNKNOWN_CREATIVE(0);

    private final int value;

    private Creative(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static Creative fromValue(int value) {
      switch (value) {
        case 0: return UNKNOWN_CREATIVE;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }
  }

  public enum PosType implements WireEnum {
    /**
     * These numbers are the wire values. fromValue below must list the same pairs, because the
     * adapter decodes through it.
     */
    UNKNOWN_TYPE(0),

    NATIVE(1),

    BANNER(2),

    INTERSTITIAL(3),

    REWARDED(4),

    APP_OPEN(5),

    FLOATER(6);

    public static final ProtoAdapter<PosType> ADAPTER = new ProtoAdapter_PosType();

    private final int value;

    private PosType(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static PosType fromValue(int value) {
      // Any number outside 0 to 6 returns null, which the enum adapter reports as
      // EnumConstantNotFoundException during decode.
      switch (value) {
        case 0: return UNKNOWN_TYPE;
        case 1: return NATIVE;
        case 2: return BANNER;
        case 3: return INTERSTITIAL;
        case 4: return REWARDED;
        case 5: return APP_OPEN;
        case 6: return FLOATER;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }

    public static final class ProtoAdapter_PosType extends EnumAdapter<PosType> {
      public ProtoAdapter_PosType() {
        super(PosType.class, Syntax.PROTO_2, PosType.UNKNOWN_TYPE);
      }

      @Override
      public PosType fromValue(int value) {
        return PosType.fromValue(value);
      }
    }
  }

  public enum PosStyle implements WireEnum {
    /**
     * These numbers are the wire values 0 to 9 and must stay matched with the cases in fromValue.
     */
    UNKNOWN_STYLE(0),

    HORIZONTAL_SMALL(1),

    HORIZONTAL_MIDDLE(2),

    HORIZONTAL_LARGE(3),

    HORIZONTAL_NATIVE_SMALL(4),

    HORIZONTAL_NATIVE_LARGE(5),

    ICON(6),

    VERTICAL_LARGE_1(7),

    VERTICAL_LARGE_2(8),

    FULL(9);

    public static final ProtoAdapter<PosStyle> ADAPTER = new ProtoAdapter_PosStyle();

    private final int value;

    private PosStyle(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static PosStyle fromValue(int value) {
      // Any number outside 0 to 9 returns null, so decoding it raises
      // EnumConstantNotFoundException.
      switch (value) {
        case 0: return UNKNOWN_STYLE;
        case 1: return HORIZONTAL_SMALL;
        case 2: return HORIZONTAL_MIDDLE;
        case 3: return HORIZONTAL_LARGE;
        case 4: return HORIZONTAL_NATIVE_SMALL;
        case 5: return HORIZONTAL_NATIVE_LARGE;
        case 6: return ICON;
        case 7: return VERTICAL_LARGE_1;
        case 8: return VERTICAL_LARGE_2;
        case 9: return FULL;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }

    public static final class ProtoAdapter_PosStyle extends EnumAdapter<PosStyle> {
      public ProtoAdapter_PosStyle() {
        super(PosStyle.class, Syntax.PROTO_2, PosStyle.UNKNOWN_STYLE);
      }

      @Override
      public PosStyle fromValue(int value) {
        return PosStyle.fromValue(value);
      }
    }
  }

  public static final class ProtoAdapter_ChannelPlacement extends ProtoAdapter<ChannelPlacement> {
    public ProtoAdapter_ChannelPlacement() {
      // Declares length-delimited encoding, the type URL, proto2 syntax, no identity value and the
      // schema file adstrategy.proto.
      super(FieldEncoding.LENGTH_DELIMITED, ChannelPlacement.class, "type.googleapis.com/ChannelPlacement", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(ChannelPlacement value) {
      // Null fields add 0 bytes. For example, floorPrice 100 costs 2 bytes: the tag for field 5
      // with varint wire type fits in one byte, and so does 100. A negative floorPrice takes 11
      // bytes, because negative int32 values are written as ten-byte varints.
      return PosType.ADAPTER.encodedSizeWithTag(1, value.posType)
          + PosStyle.ADAPTER.encodedSizeWithTag(2, value.posStyle)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.placementId)
          + Channel.ADAPTER.encodedSizeWithTag(4, value.channel)
          + ProtoAdapter.INT32.encodedSizeWithTag(5, value.floorPrice)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ChannelPlacement value) throws IOException {
      // Known fields go out in ascending tag order, followed by the unknown-field bytes exactly as
      // they were kept.
      PosType.ADAPTER.encodeWithTag(writer, 1, value.posType);
      PosStyle.ADAPTER.encodeWithTag(writer, 2, value.posStyle);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.placementId);
      Channel.ADAPTER.encodeWithTag(writer, 4, value.channel);
      ProtoAdapter.INT32.encodeWithTag(writer, 5, value.floorPrice);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, ChannelPlacement value) throws IOException {
      // The reverse writer builds from the back, so unknown fields come first and tags run from 5
      // down to 1. The finished bytes then match the forward encode.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.INT32.encodeWithTag(writer, 5, value.floorPrice);
      Channel.ADAPTER.encodeWithTag(writer, 4, value.channel);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.placementId);
      PosStyle.ADAPTER.encodeWithTag(writer, 2, value.posStyle);
      PosType.ADAPTER.encodeWithTag(writer, 1, value.posType);
    }

    @Override
    public ChannelPlacement decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 when the message ends. Tags may arrive in any order, and a repeated tag
      // overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.posType(PosType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A posType number such as 9 has no constant. It is saved as a varint unknown field
              // under tag 1 and written back on re-encode instead of being dropped.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: {
            try {
              builder.posStyle(PosStyle.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // The same applies to posStyle: numbers outside 0 to 9 are kept under tag 2.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: builder.placementId(ProtoAdapter.STRING.decode(reader)); break;
          case 4: {
            try {
              builder.channel(Channel.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // Channel numbers without a constant are kept under tag 4.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // floorPrice is read as a plain int32 with no range check, so zero and negative values
          // decode as given.
          case 5: builder.floorPrice(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // The reader buffers skipped fields and returns them from
            // endMessageAndGetUnknownFields.
            reader.readUnknownField(tag);
          }
        }
      }
      // Adds the buffered unknown tags after any enum numbers saved above. They are then stored
      // together as the message's unknown fields.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public ChannelPlacement redact(ChannelPlacement value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are cleared; all five known fields are copied through unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
