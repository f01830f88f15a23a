/*
 * Holds a device's region, language and country strings as an immutable protobuf message, with a
 * Wire adapter that sizes, encodes and decodes it. Builder gathers the strings, from callers or
 * from decode, and build freezes them with any preserved unknown-field bytes. A null string is
 * absent and not written, while an empty string that was set is written, because the DEFAULT_
 * constants are not applied. Unlisted tags are kept, so a decode and re-encode round trip
 * preserves them.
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
 * 设备本地化信息
 */
public final class LocalInfo extends Message<LocalInfo, LocalInfo.Builder> {
  public static final ProtoAdapter<LocalInfo> ADAPTER = new ProtoAdapter_LocalInfo();

  private static final long serialVersionUID = 0L;

  /**
   * Empty-string defaults for callers; a field left unset stays null instead.
   */
  public static final String DEFAULT_REGION = "";

  public static final String DEFAULT_LANGUAGE = "";

  public static final String DEFAULT_COUNTRY = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String region;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String language;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String country;

  public LocalInfo(String region, String language, String country) {
    this(region, language, country, ByteString.EMPTY);
  }

  /**
   * unknownFields keeps the bytes of tags not listed here and is part of equals and hashCode.
   */
  public LocalInfo(String region, String language, String country, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.region = region;
    this.language = language;
    this.country = country;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.region = region;
    builder.language = language;
    builder.country = country;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LocalInfo)) return false;
    LocalInfo o = (LocalInfo) other;
    // Known strings are compared by value, with null matching only null.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(region, o.region)
        && Internal.equals(language, o.language)
        && Internal.equals(country, o.country);
  }

  @Override
  public int hashCode() {
    // Computed once and cached in Message's hashCode field; each step multiplies by 37 and adds
    // the next string's hash, or 0 when that string is null.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (region != null ? region.hashCode() : 0);
      result = result * 37 + (language != null ? language.hashCode() : 0);
      result = result * 37 + (country != null ? country.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (region != null) builder.append(", region=").append(Internal.sanitize(region));
    if (language != null) builder.append(", language=").append(Internal.sanitize(language));
    if (country != null) builder.append(", country=").append(Internal.sanitize(country));
    // Drops the leading ", " of the first present field; with no fields set, the empty builder
    // gives LocalInfo{}.
    return builder.replace(0, 2, "LocalInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<LocalInfo, Builder> {
    public String region;

    public String language;

    public String country;

    public Builder() {
    }

    public Builder region(String region) {
      this.region = region;
      return this;
    }

    public Builder language(String language) {
      this.language = language;
      return this;
    }

    public Builder country(String country) {
      this.country = country;
      return this;
    }

    @Override
    public LocalInfo build() {
      // Strings left unset stay null in the built message.
      return new LocalInfo(region, language, country, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_LocalInfo extends ProtoAdapter<LocalInfo> {
    public ProtoAdapter_LocalInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, LocalInfo.class, "type.googleapis.com/LocalInfo", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(LocalInfo value) {
      // Must equal what encode writes: region="ab" costs 4 bytes (tag byte 10, length 2, two UTF-8
      // bytes), and an explicitly empty string still costs 2.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.region)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.language)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.country)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, LocalInfo value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.region);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.language);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.country);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, LocalInfo value) throws IOException {
      // Written in descending tag order because the reverse writer prepends, so the bytes come out
      // as region, language, country, then unknown fields.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.country);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.language);
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.region);
    }

    @Override
    public LocalInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag returns -1; a tag seen twice keeps its last string.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.region(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.language(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.country(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unlisted tags are skipped here and collected for endMessageAndGetUnknownFields.
            reader.readUnknownField(tag);
            break;
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public LocalInfo redact(LocalInfo value) {
      // Nothing is marked redacted, so all three strings are kept and only the unknown fields are
      // cleared.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
