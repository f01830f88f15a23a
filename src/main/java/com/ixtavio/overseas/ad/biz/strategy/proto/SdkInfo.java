/*
 * Holds a version code (tag 1) and a version name (tag 2) in an immutable proto2 message read and
 * written through Wire. It follows the same path as the other message types here: the Builder
 * collects values, build makes the instance, and ADAPTER encodes in tag order and decodes back
 * through a Builder.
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

public final class SdkInfo extends Message<SdkInfo, SdkInfo.Builder> {
  public static final ProtoAdapter<SdkInfo> ADAPTER = new ProtoAdapter_SdkInfo();

  private static final long serialVersionUID = 0L;

  /**
   * Neither decode nor the constructor uses this constant. An absent verCode stays null, not 0,
   * and hashCode, toString and encode all treat null as unset.
   */
  public static final Integer DEFAULT_VERCODE = 0;

  public static final String DEFAULT_VERNAME = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer verCode;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String verName;

  public SdkInfo(Integer verCode, String verName) {
    // Delegates with ByteString.EMPTY, so instances made this way carry no unknown fields and
    // encode only the two known tags.
    this(verCode, verName, ByteString.EMPTY);
  }

  public SdkInfo(Integer verCode, String verName, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.verCode = verCode;
    this.verName = verName;
  }

  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.verCode = verCode;
    builder.verName = verName;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SdkInfo)) return false;
    SdkInfo o = (SdkInfo) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(verCode, o.verCode)
        && Internal.equals(verName, o.verName);
  }

  @Override
  public int hashCode() {
    // Starts from the unknown bytes' hash, then folds in each field as result * 37 + fieldHash,
    // using 0 for null. The value is stored in the inherited hashCode field and reused while it is
    // nonzero.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (verCode != null ? verCode.hashCode() : 0);
      result = result * 37 + (verName != null ? verName.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (verCode != null) builder.append(", verCode=").append(verCode);
    if (verName != null) builder.append(", verName=").append(Internal.sanitize(verName));
    // With only verCode 7 set this yields SdkInfo{verCode=7}, because the replace overwrites the
    // leading ", " of the first part.
    return builder.replace(0, 2, "SdkInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SdkInfo, Builder> {
    public Integer verCode;

    public String verName;

    public Builder() {
    }

    public Builder verCode(Integer verCode) {
      this.verCode = verCode;
      return this;
    }

    public Builder verName(String verName) {
      this.verName = verName;
      return this;
    }

    @Override
    public SdkInfo build() {
      return new SdkInfo(verCode, verName, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_SdkInfo extends ProtoAdapter<SdkInfo> {
    public ProtoAdapter_SdkInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, SdkInfo.class, "type.googleapis.com/SdkInfo", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(SdkInfo value) {
      // A verCode of 1 under tag 1 costs 2 bytes: one key byte and one varint byte. A null field
      // adds nothing, so an instance with no fields set and no unknown bytes encodes to 0 bytes.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.verCode)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.verName)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SdkInfo value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.verCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.verName);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, SdkInfo value) throws IOException {
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.verName);
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.verCode);
    }

    @Override
    public SdkInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessageAndGetUnknownFields must pair on the same token. The latter
      // returns the unknown tags read by readUnknownField in between, and they are reattached to
      // the Builder.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.verCode(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.verName(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public SdkInfo redact(SdkInfo value) {
      // newBuilder has already copied the unknown bytes in, which is why they must be cleared
      // before build.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
