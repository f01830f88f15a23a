/*
 * Defines an immutable proto3 message with two string fields, appName on tag 1 and iconUrl on tag
 * 2, plus any unrecognized fields kept as raw bytes. Instances come from the constructors, from
 * Builder.build, or from ProtoAdapter_AppInfo.decode, which fills a Builder one tag at a time.
 * newBuilder does the reverse so a message can be copied and changed. The one shared ADAPTER
 * measures, writes (forward or reverse), reads and redacts messages, and leaves out any field
 * equal to its empty-string default.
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

public final class AppInfo extends Message<AppInfo, AppInfo.Builder> {
  /**
   * Passed to the superclass by every constructor, so encoding and decoding of any instance go
   * through this one adapter object.
   */
  public static final ProtoAdapter<AppInfo> ADAPTER = new ProtoAdapter_AppInfo();

  private static final long serialVersionUID = 0L;

  /**
   * Proto3 default for appName; the adapter omits the field when it equals this, so an empty name
   * and an absent one decode the same way.
   */
  public static final String DEFAULT_APPNAME = "";

  public static final String DEFAULT_ICONURL = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String appName;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String iconUrl;

  public AppInfo(String appName, String iconUrl) {
    this(appName, iconUrl, ByteString.EMPTY);
  }

  /**
   * Both strings are checked for null here, so a Builder setter given null only fails when build
   * reaches this constructor.
   */
  public AppInfo(String appName, String iconUrl, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (appName == null) {
      throw new IllegalArgumentException("appName == null");
    }
    this.appName = appName;
    if (iconUrl == null) {
      throw new IllegalArgumentException("iconUrl == null");
    }
    this.iconUrl = iconUrl;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.appName = appName;
    builder.iconUrl = iconUrl;
    // Unknown fields go to the copy too, so re-encoding the rebuilt message writes them back out.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AppInfo)) return false;
    AppInfo o = (AppInfo) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(appName, o.appName)
        && Internal.equals(iconUrl, o.iconUrl);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field on the base Message where zero means not yet computed, so a hash
    // that really is zero is simply recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (appName != null ? appName.hashCode() : 0);
      result = result * 37 + (iconUrl != null ? iconUrl.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (appName != null) builder.append(", appName=").append(Internal.sanitize(appName));
    if (iconUrl != null) builder.append(", iconUrl=").append(Internal.sanitize(iconUrl));
    // Every field adds a leading ", ", and the replace turns the first one into the class name;
    // both fields are non-null here, so there is always a prefix to replace. For example, appName
    // "a" and iconUrl "" give AppInfo{appName=a, iconUrl=}.
    return builder.replace(0, 2, "AppInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AppInfo, Builder> {
    public String appName;

    public String iconUrl;

    public Builder() {
      // Starting at "" means a decoded message that lacks tag 1 or 2 still gets an empty string
      // rather than a null the constructor would reject.
      appName = "";
      iconUrl = "";
    }

    public Builder appName(String appName) {
      this.appName = appName;
      return this;
    }

    public Builder iconUrl(String iconUrl) {
      this.iconUrl = iconUrl;
      return this;
    }

    @Override
    public AppInfo build() {
      return new AppInfo(appName, iconUrl, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_AppInfo extends ProtoAdapter<AppInfo> {
    public ProtoAdapter_AppInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, AppInfo.class, "type.googleapis.com/overseas.AppInfo", Syntax.PROTO_3, null, "mix_ad_response.proto");
    }

    @Override
    public int encodedSize(AppInfo value) {
      int size = 0;
      // Only non-default fields and unknown bytes count. For example, appName "abc" adds 1 key
      // byte + 1 length byte + 3 = 5.
      if (!Objects.equals(value.appName, DEFAULT_APPNAME)) size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.appName);
      if (!Objects.equals(value.iconUrl, DEFAULT_ICONURL)) size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.iconUrl);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, AppInfo value) throws IOException {
      if (!Objects.equals(value.appName, DEFAULT_APPNAME)) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appName);
      if (!Objects.equals(value.iconUrl, DEFAULT_ICONURL)) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.iconUrl);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, AppInfo value) throws IOException {
      // The reverse writer prepends, so unknown bytes go first and tags high to low. This gives
      // the same final order as the forward encode: tag 1, tag 2, then unknown bytes.
      writer.writeBytes(value.unknownFields());
      if (!Objects.equals(value.iconUrl, DEFAULT_ICONURL)) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.iconUrl);
      if (!Objects.equals(value.appName, DEFAULT_APPNAME)) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appName);
    }

    @Override
    public AppInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A tag seen twice is overwritten, so the
      // last value wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.appName(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.iconUrl(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Skipped fields are buffered by the reader and handed back by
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
      // No field is marked redacted, so redaction only drops unknown fields and keeps both strings
      // as they are.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
