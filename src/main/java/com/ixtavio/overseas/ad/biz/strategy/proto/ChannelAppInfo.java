/*
 * Holds one channel value and one app id as an immutable protobuf message. Builder or newBuilder
 * assembles instances, and the nested adapter turns them into bytes and back, with channel on tag
 * 1 and appId on tag 2. Decoding fills a fresh Builder and keeps any tag or enum number it cannot
 * map as unknown-field bytes, so a decode followed by an encode writes that data out again.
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

public final class ChannelAppInfo extends Message<ChannelAppInfo, ChannelAppInfo.Builder> {
  public static final ProtoAdapter<ChannelAppInfo> ADAPTER = new ProtoAdapter_ChannelAppInfo();

  private static final long serialVersionUID = 0L;

  /**
   * These are the schema defaults, but neither build nor decode applies them. A field that was
   * never set, or is absent on the wire, stays null.
   */
  public static final Channel DEFAULT_CHANNEL = Channel.UNKNOWN;

  public static final String DEFAULT_APPID = "";

  /**
   * 渠道
   */
  @WireField(
      tag = 1,
      adapter = "com.ixtavio.overseas.ad.biz.strategy.proto.Channel#ADAPTER"
  )
  public final Channel channel;

  /**
   * 各渠道 appid
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String appId;

  public ChannelAppInfo(Channel channel, String appId) {
    this(channel, appId, ByteString.EMPTY);
  }

  public ChannelAppInfo(Channel channel, String appId, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.channel = channel;
    this.appId = appId;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.channel = channel;
    builder.appId = appId;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ChannelAppInfo)) return false;
    ChannelAppInfo o = (ChannelAppInfo) other;
    // Unknown fields count toward equality. Two messages with the same channel and appId but
    // different leftover bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(channel, o.channel)
        && Internal.equals(appId, o.appId);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed. A hash that
    // really works out to 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (channel != null ? channel.hashCode() : 0);
      result = result * 37 + (appId != null ? appId.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (channel != null) builder.append(", channel=").append(channel);
    if (appId != null) builder.append(", appId=").append(Internal.sanitize(appId));
    // Each present field adds a leading ", ", and replacing the first two characters swaps that
    // prefix for the class name. With both fields null the builder is empty, replace clamps its
    // end to the length, and the result is ChannelAppInfo{}.
    return builder.replace(0, 2, "ChannelAppInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ChannelAppInfo, Builder> {
    public Channel channel;

    public String appId;

    public Builder() {
    }

    /**
     * 渠道
     */
    public Builder channel(Channel channel) {
      this.channel = channel;
      return this;
    }

    /**
     * 各渠道 appid
     */
    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    @Override
    public ChannelAppInfo build() {
      // No field is checked, so either one may be null in the built message.
      return new ChannelAppInfo(channel, appId, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_ChannelAppInfo extends ProtoAdapter<ChannelAppInfo> {
    public ProtoAdapter_ChannelAppInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, ChannelAppInfo.class, "type.googleapis.com/ChannelAppInfo", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(ChannelAppInfo value) {
      // Null fields add nothing. For example, appId "abc" costs one tag byte, one length byte and
      // three data bytes, five in all.
      return Channel.ADAPTER.encodedSizeWithTag(1, value.channel)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.appId)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ChannelAppInfo value) throws IOException {
      Channel.ADAPTER.encodeWithTag(writer, 1, value.channel);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.appId);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, ChannelAppInfo value) throws IOException {
      // A reverse writer fills its buffer from the end. Writing unknown fields, then tag 2, then
      // tag 1 leaves the bytes in the same order as the forward encode.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.appId);
      Channel.ADAPTER.encodeWithTag(writer, 1, value.channel);
    }

    @Override
    public ChannelAppInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.channel(Channel.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A channel number with no matching constant is kept as a varint unknown field under
              // tag 1, so re-encoding does not lose it.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.appId(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public ChannelAppInfo redact(ChannelAppInfo value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are dropped; channel and appId pass through unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
