/*
 * Defines an immutable proto2 message, built on the Wire library, that carries an app id string, a
 * nested PkgInfo and a system id string under field tags 1, 3 and 4. Callers fill a Builder and
 * call build(), and newBuilder() copies an instance back into a Builder for edits. ADAPTER writes
 * the set fields and then any unrecognised bytes. Its decode routes tags it does not know into
 * those bytes, so they survive a decode and re-encode round trip.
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

public final class AppInfo extends Message<AppInfo, AppInfo.Builder> {
  /**
   * Passed to the superclass by every constructor, so Message-level encoding and decoding of an
   * instance goes through this adapter.
   */
  public static final ProtoAdapter<AppInfo> ADAPTER = new ProtoAdapter_AppInfo();

  private static final long serialVersionUID = 0L;

  /**
   * Neither the constructors nor the Builder apply these defaults, so a field that was never set
   * stays null.
   */
  public static final String DEFAULT_APPID = "";

  public static final String DEFAULT_SYSTEMID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String appId;

  @WireField(
      tag = 3,
      adapter = "com.ixtavio.overseas.ad.biz.strategy.proto.PkgInfo#ADAPTER"
  )
  public final PkgInfo pkgInfo;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String systemId;

  public AppInfo(String appId, PkgInfo pkgInfo, String systemId) {
    // Starts with no unknown fields, the usual case for messages built in code rather than
    // decoded.
    this(appId, pkgInfo, systemId, ByteString.EMPTY);
  }

  public AppInfo(String appId, PkgInfo pkgInfo, String systemId, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.appId = appId;
    this.pkgInfo = pkgInfo;
    this.systemId = systemId;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.appId = appId;
    builder.pkgInfo = pkgInfo;
    builder.systemId = systemId;
    // Copying the unknown fields means build() re-emits bytes that were decoded but not
    // understood.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AppInfo)) return false;
    AppInfo o = (AppInfo) other;
    // Unknown fields take part in equality, so two messages with the same known fields but
    // different unrecognised bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(appId, o.appId)
        && Internal.equals(pkgInfo, o.pkgInfo)
        && Internal.equals(systemId, o.systemId);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks the cache in the inherited hashCode field as not yet filled, so a hash that
    // really is 0 is recomputed on each call.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (appId != null ? appId.hashCode() : 0);
      result = result * 37 + (pkgInfo != null ? pkgInfo.hashCode() : 0);
      result = result * 37 + (systemId != null ? systemId.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (appId != null) builder.append(", appId=").append(Internal.sanitize(appId));
    if (pkgInfo != null) builder.append(", pkgInfo=").append(pkgInfo);
    if (systemId != null) builder.append(", systemId=").append(Internal.sanitize(systemId));
    // Each present field is prefixed with ", ", and the first two characters are replaced by the
    // header; with only appId "a" set, ", appId=a" becomes "AppInfo{appId=a}", and with no fields
    // set the empty buffer becomes "AppInfo{}".
    return builder.replace(0, 2, "AppInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AppInfo, Builder> {
    public String appId;

    public PkgInfo pkgInfo;

    public String systemId;

    public Builder() {
    }

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder pkgInfo(PkgInfo pkgInfo) {
      this.pkgInfo = pkgInfo;
      return this;
    }

    public Builder systemId(String systemId) {
      this.systemId = systemId;
      return this;
    }

    @Override
    public AppInfo build() {
      return new AppInfo(appId, pkgInfo, systemId, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_AppInfo extends ProtoAdapter<AppInfo> {
    public ProtoAdapter_AppInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, AppInfo.class, "type.googleapis.com/AppInfo", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(AppInfo value) {
      // Wire's encodedSizeWithTag gives 0 for a null value, so absent fields add no bytes,
      // matching encode, which skips them.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.appId)
          + PkgInfo.ADAPTER.encodedSizeWithTag(3, value.pkgInfo)
          + ProtoAdapter.STRING.encodedSizeWithTag(4, value.systemId)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AppInfo value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appId);
      PkgInfo.ADAPTER.encodeWithTag(writer, 3, value.pkgInfo);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.systemId);
      // Unknown fields go last, after the known tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, AppInfo value) throws IOException {
      // The reverse writer fills its buffer from the end, so the steps run in the opposite order
      // to give the same byte layout as the forward encode.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.systemId);
      PkgInfo.ADAPTER.encodeWithTag(writer, 3, value.pkgInfo);
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appId);
    }

    @Override
    public AppInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes, which ends the loop.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.appId(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.pkgInfo(PkgInfo.ADAPTER.decode(reader)); break;
          case 4: builder.systemId(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // The skipped field is kept by the reader and handed back by
            // endMessageAndGetUnknownFields below.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public AppInfo redact(AppInfo value) {
      Builder builder = value.newBuilder();
      // Only the nested message is redacted recursively; appId and systemId are kept as they are.
      if (builder.pkgInfo != null) builder.pkgInfo = PkgInfo.ADAPTER.redact(builder.pkgInfo);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
