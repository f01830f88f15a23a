/*
 * Holds an ad's width and height as an immutable protobuf message with two optional int32 fields.
 * Instances come from Builder or the constructors. They are serialized and parsed by the nested
 * adapter exposed as ADAPTER, and any unrecognized wire bytes are kept in unknownFields so they
 * survive a decode and re-encode. The adapter decodes into a fresh Builder and finishes with
 * build, while newBuilder copies an instance back out for edits.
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

public final class AutoDisplayAdSize extends Message<AutoDisplayAdSize, AutoDisplayAdSize.Builder> {
  public static final ProtoAdapter<AutoDisplayAdSize> ADAPTER = new ProtoAdapter_AutoDisplayAdSize();

  private static final long serialVersionUID = 0L;

  /**
   * No code here applies these defaults, so an unset width or height stays null in the message.
   */
  public static final Integer DEFAULT_WIDTH = 0;

  public static final Integer DEFAULT_HEIGHT = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer width;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer height;

  public AutoDisplayAdSize(Integer width, Integer height) {
    this(width, height, ByteString.EMPTY);
  }

  /**
   * Values are stored as given, including null, which marks a field as absent and keeps it off the
   * wire.
   */
  public AutoDisplayAdSize(Integer width, Integer height, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.width = width;
    this.height = height;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.width = width;
    builder.height = height;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AutoDisplayAdSize)) return false;
    AutoDisplayAdSize o = (AutoDisplayAdSize) other;
    // Unknown bytes count toward equality, so two 320 by 50 sizes differ if only one carries extra
    // unrecognized fields.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(width, o.width)
        && Internal.equals(height, o.height);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field. A computed value of 0 looks the same as
    // "not yet computed", so it is simply recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (width != null ? width.hashCode() : 0);
      result = result * 37 + (height != null ? height.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (width != null) builder.append(", width=").append(width);
    if (height != null) builder.append(", height=").append(height);
    // Each present field adds a leading ", ", and replacing the first two characters swaps that
    // separator for the class name. Width 320 and height 50 give AutoDisplayAdSize{width=320,
    // height=50}, and with both null the builder is empty and the result is AutoDisplayAdSize{}.
    return builder.replace(0, 2, "AutoDisplayAdSize{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AutoDisplayAdSize, Builder> {
    public Integer width;

    public Integer height;

    public Builder() {
    }

    public Builder width(Integer width) {
      this.width = width;
      return this;
    }

    public Builder height(Integer height) {
      this.height = height;
      return this;
    }

    @Override
    public AutoDisplayAdSize build() {
      return new AutoDisplayAdSize(width, height, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_AutoDisplayAdSize extends ProtoAdapter<AutoDisplayAdSize> {
    public ProtoAdapter_AutoDisplayAdSize() {
      super(FieldEncoding.LENGTH_DELIMITED, AutoDisplayAdSize.class, "type.googleapis.com/AutoDisplayAdSize", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(AutoDisplayAdSize value) {
      // Null fields contribute zero bytes. For width 320 the tag takes one byte and the varint
      // two, giving 3, and height 50 adds 2, for a total of 5 plus the unknown bytes. A negative
      // int32 is sign-extended and costs 10 varint bytes.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.width)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.height)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AutoDisplayAdSize value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.width);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.height);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, AutoDisplayAdSize value) throws IOException {
      // The reverse writer builds output from the end backwards, so writing unknown bytes first
      // and tags in descending order yields the same layout as the forward encode.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.height);
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.width);
    }

    @Override
    public AutoDisplayAdSize decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A repeated tag overwrites the earlier
      // value, and any other tag is preserved as an unknown field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.width(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.height(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public AutoDisplayAdSize redact(AutoDisplayAdSize value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are dropped here, since width and height carry no redaction and are
      // kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
