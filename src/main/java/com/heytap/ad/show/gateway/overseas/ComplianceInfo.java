/*
 * Holds a proto3 message with two strings, erid on tag 1 and advertiserInfoUrl on tag 2, together
 * with the bytes of any fields the schema does not define. The nested Builder collects values and
 * validates them only through the constructor when build is called. ProtoAdapter_ComplianceInfo is
 * the codec: decode runs the wire bytes through a Builder, and the encoders write back only the
 * fields that differ from "". newBuilder, equals, hashCode and toString all treat the
 * unknown-field bytes as part of the value.
 */
package com.heytap.ad.show.gateway.overseas;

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
import java.util.Objects;

import okio.ByteString;

public final class ComplianceInfo extends Message<ComplianceInfo, ComplianceInfo.Builder> {
  /**
   * Shared codec for every instance; each constructor hands it to Message, which uses it for
   * serialization of this type.
   */
  public static final ProtoAdapter<ComplianceInfo> ADAPTER = new ProtoAdapter_ComplianceInfo();

  private static final long serialVersionUID = 0L;

  /**
   * Empty-string default for erid; a field equal to it is not written, so a receiver cannot tell
   * "" from a missing field.
   */
  public static final String DEFAULT_ERID = "";

  public static final String DEFAULT_ADVERTISERINFOURL = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String erid;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String advertiserInfoUrl;

  public ComplianceInfo(String erid, String advertiserInfoUrl) {
    this(erid, advertiserInfoUrl, ByteString.EMPTY);
  }

  /**
   * Rejects a null erid or advertiserInfoUrl with IllegalArgumentException. Builder.build relies
   * on this check since its setters accept anything.
   */
  public ComplianceInfo(String erid, String advertiserInfoUrl, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (erid == null) {
      throw new IllegalArgumentException("erid == null");
    }
    this.erid = erid;
    if (advertiserInfoUrl == null) {
      throw new IllegalArgumentException("advertiserInfoUrl == null");
    }
    this.advertiserInfoUrl = advertiserInfoUrl;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.erid = erid;
    builder.advertiserInfoUrl = advertiserInfoUrl;
    // Copying the unknown bytes lets a round trip through the builder keep fields this class
    // cannot read.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ComplianceInfo)) return false;
    ComplianceInfo o = (ComplianceInfo) other;
    // Unknown-field bytes take part in equality, so two messages with equal strings but different
    // unrecognized data are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(erid, o.erid)
        && Internal.equals(advertiserInfoUrl, o.advertiserInfoUrl);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The result is seeded with the unknown fields' hash and then multiplied by 37 per field. It
      // is stored in the inherited cache and only computed again while the cache holds 0.
      result = unknownFields().hashCode();
      result = result * 37 + (erid != null ? erid.hashCode() : 0);
      result = result * 37 + (advertiserInfoUrl != null ? advertiserInfoUrl.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (erid != null) builder.append(", erid=").append(Internal.sanitize(erid));
    if (advertiserInfoUrl != null) builder.append(", advertiserInfoUrl=").append(Internal.sanitize(advertiserInfoUrl));
    // The constructor guarantees erid is non-null, so the string always starts with ", " and
    // replace(0, 2) can swap it for "ComplianceInfo{". For example, an empty erid and
    // advertiserInfoUrl give ComplianceInfo{erid=, advertiserInfoUrl=}.
    return builder.replace(0, 2, "ComplianceInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ComplianceInfo, Builder> {
    public String erid;

    public String advertiserInfoUrl;

    public Builder() {
      // These defaults match DEFAULT_ERID and DEFAULT_ADVERTISERINFOURL, so fields absent from the
      // input decode to "" and pass the constructor's null checks.
      erid = "";
      advertiserInfoUrl = "";
    }

    public Builder erid(String erid) {
      this.erid = erid;
      return this;
    }

    public Builder advertiserInfoUrl(String advertiserInfoUrl) {
      this.advertiserInfoUrl = advertiserInfoUrl;
      return this;
    }

    @Override
    public ComplianceInfo build() {
      return new ComplianceInfo(erid, advertiserInfoUrl, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_ComplianceInfo extends ProtoAdapter<ComplianceInfo> {
    public ProtoAdapter_ComplianceInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, ComplianceInfo.class, "type.googleapis.com/overseas.ComplianceInfo", Syntax.PROTO_3, null, "mix_ad_response.proto");
    }

    @Override
    public int encodedSize(ComplianceInfo value) {
      int size = 0;
      // Each present string costs one key byte, a varint length and its UTF-8 bytes. For example,
      // a 10-byte erid adds 12, and an erid equal to "" adds nothing.
      if (!Objects.equals(value.erid, DEFAULT_ERID)) size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.erid);
      if (!Objects.equals(value.advertiserInfoUrl, DEFAULT_ADVERTISERINFOURL)) size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.advertiserInfoUrl);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, ComplianceInfo value) throws IOException {
      if (!Objects.equals(value.erid, DEFAULT_ERID)) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.erid);
      if (!Objects.equals(value.advertiserInfoUrl, DEFAULT_ADVERTISERINFOURL)) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.advertiserInfoUrl);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, ComplianceInfo value) throws IOException {
      // Written back to front: unknown bytes first, then tag 2, then tag 1. Because the reverse
      // writer prepends, the output matches the forward encoder's tag order.
      writer.writeBytes(value.unknownFields());
      if (!Objects.equals(value.advertiserInfoUrl, DEFAULT_ADVERTISERINFOURL)) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.advertiserInfoUrl);
      if (!Objects.equals(value.erid, DEFAULT_ERID)) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.erid);
    }

    @Override
    public ComplianceInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reading stops when nextTag returns -1 at the end of this message. If a tag repeats, its
      // later value replaces the earlier one in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.erid(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.advertiserInfoUrl(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Any tag other than 1 or 2 is kept as raw bytes by the reader instead of being
            // dropped.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public ComplianceInfo redact(ComplianceInfo value) {
      // Neither string is treated as sensitive, so the only change is that unknown fields are
      // removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
