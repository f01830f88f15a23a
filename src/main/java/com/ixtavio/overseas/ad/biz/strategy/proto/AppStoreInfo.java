/*
 * Defines an immutable proto2 message, built on the Wire library, with four optional fields: an
 * int32 version code, a version name string, an rsa3 string and a boolean feature flag, under tags
 * 1 to 4. A Builder collects the values and build() turns them into an instance, while
 * newBuilder() copies an instance back for changes. ADAPTER serialises whichever fields are
 * non-null, in tag order, followed by any unknown bytes kept from decoding. Decoding fills a fresh
 * Builder tag by tag, and tags outside 1 to 4 are saved as unknown fields rather than dropped.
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
 * 应用商店信息
 */
public final class AppStoreInfo extends Message<AppStoreInfo, AppStoreInfo.Builder> {
  /**
   * Handed to the superclass by each constructor, so serialising an instance through Message uses
   * this adapter.
   */
  public static final ProtoAdapter<AppStoreInfo> ADAPTER = new ProtoAdapter_AppStoreInfo();

  private static final long serialVersionUID = 0L;

  /**
   * None of these defaults are applied on construction or decode, so a field absent from the input
   * is null, not 0, "" or false.
   */
  public static final Integer DEFAULT_VERCODE = 0;

  public static final String DEFAULT_VERNAME = "";

  public static final String DEFAULT_RSA3 = "";

  public static final Boolean DEFAULT_FEATURE = false;

  /**
   * 版本号
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer verCode;

  /**
   * 版本名称
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String verName;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String rsa3;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean feature;

  public AppStoreInfo(Integer verCode, String verName, String rsa3, Boolean feature) {
    // Uses empty unknown fields, for instances built directly in code.
    this(verCode, verName, rsa3, feature, ByteString.EMPTY);
  }

  public AppStoreInfo(Integer verCode, String verName, String rsa3, Boolean feature,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.verCode = verCode;
    this.verName = verName;
    this.rsa3 = rsa3;
    this.feature = feature;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.verCode = verCode;
    builder.verName = verName;
    builder.rsa3 = rsa3;
    builder.feature = feature;
    // Carrying the unknown fields over means a message rebuilt from this builder still encodes the
    // unrecognised bytes it was decoded with.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AppStoreInfo)) return false;
    AppStoreInfo o = (AppStoreInfo) other;
    // Equality also compares unknown fields, so messages that differ only in unrecognised bytes
    // are unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(verCode, o.verCode)
        && Internal.equals(verName, o.verName)
        && Internal.equals(rsa3, o.rsa3)
        && Internal.equals(feature, o.feature);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The result is cached in the inherited hashCode field with 0 meaning not computed; a true
    // hash of 0 is therefore recomputed on each call.
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 before adding the next field's hash, and null fields add 0, so
      // field order affects the result.
      result = result * 37 + (verCode != null ? verCode.hashCode() : 0);
      result = result * 37 + (verName != null ? verName.hashCode() : 0);
      result = result * 37 + (rsa3 != null ? rsa3.hashCode() : 0);
      result = result * 37 + (feature != null ? feature.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (verCode != null) builder.append(", verCode=").append(verCode);
    if (verName != null) builder.append(", verName=").append(Internal.sanitize(verName));
    if (rsa3 != null) builder.append(", rsa3=").append(Internal.sanitize(rsa3));
    if (feature != null) builder.append(", feature=").append(feature);
    // Replacing the leading ", " turns ", verCode=5, feature=true" into "AppStoreInfo{verCode=5,
    // feature=true}"; with nothing set the result is "AppStoreInfo{}".
    return builder.replace(0, 2, "AppStoreInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AppStoreInfo, Builder> {
    public Integer verCode;

    public String verName;

    public String rsa3;

    public Boolean feature;

    public Builder() {
    }

    /**
     * 版本号
     */
    public Builder verCode(Integer verCode) {
      this.verCode = verCode;
      return this;
    }

    /**
     * 版本名称
     */
    public Builder verName(String verName) {
      this.verName = verName;
      return this;
    }

    public Builder rsa3(String rsa3) {
      this.rsa3 = rsa3;
      return this;
    }

    public Builder feature(Boolean feature) {
      this.feature = feature;
      return this;
    }

    @Override
    public AppStoreInfo build() {
      // buildUnknownFields returns the bytes gathered through addUnknownFields, so a decoded
      // message keeps fields this class does not know.
      return new AppStoreInfo(verCode, verName, rsa3, feature, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_AppStoreInfo extends ProtoAdapter<AppStoreInfo> {
    public ProtoAdapter_AppStoreInfo() {
      // Declares the message as length-delimited on the wire and proto2, and records the schema
      // file it belongs to.
      super(FieldEncoding.LENGTH_DELIMITED, AppStoreInfo.class, "type.googleapis.com/AppStoreInfo", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(AppStoreInfo value) {
      // Null fields contribute 0 bytes here, so the size matches what the forward encode writes
      // for the same value.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.verCode)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.verName)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.rsa3)
          + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.feature)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AppStoreInfo value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.verCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.verName);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.rsa3);
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.feature);
      // Unknown bytes are written after tag 4, so a decode followed by an encode moves them after
      // the known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, AppStoreInfo value) throws IOException {
      // The reverse writer prepends, so writing unknown fields first and then tags 4 down to 1
      // yields the same order as the forward encode.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.feature);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.rsa3);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.verName);
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.verCode);
    }

    @Override
    public AppStoreInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields are read in whatever order they arrive; if a tag appears twice, the later value
      // overwrites the earlier one in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.verCode(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.verName(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.rsa3(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.feature(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            // Fields with unrecognised tags are consumed and kept by the reader until
            // endMessageAndGetUnknownFields returns them.
            reader.readUnknownField(tag);
          }
        }
      }
      // Must follow the loop, because the token from beginMessage marks where this message ends
      // and gathers the skipped fields.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public AppStoreInfo redact(AppStoreInfo value) {
      Builder builder = value.newBuilder();
      // No field is marked for redaction and there is no nested message, so redaction only drops
      // the unknown fields and keeps every known value.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
