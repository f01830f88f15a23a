/*
 * Describes how an ad is auto-displayed on a page: a page name, an int32 location type, a nested
 * DisplayLocation, a nested AutoDisplayAdSize and an int64 delay, all optional. The nested adapter
 * handles the two message fields by delegating to their own ADAPTER constants, so this message's
 * bytes embed theirs as length-delimited sub-messages. Builder gathers values during decode and
 * edits, and newBuilder copies an instance back. Unrecognized wire fields ride along in
 * unknownFields through a round trip.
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

public final class AutoDisplayPage extends Message<AutoDisplayPage, AutoDisplayPage.Builder> {
  public static final ProtoAdapter<AutoDisplayPage> ADAPTER = new ProtoAdapter_AutoDisplayPage();

  private static final long serialVersionUID = 0L;

  /**
   * None of these defaults is substituted for an absent field in this class, so an unset field
   * reads as null.
   */
  public static final String DEFAULT_PAGENAME = "";

  public static final Integer DEFAULT_LOCATIONTYPE = 0;

  public static final Long DEFAULT_DISPLAYDELAYDURATION = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String pageName;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer locationType;

  @WireField(
      tag = 3,
      adapter = "com.ixtavio.overseas.ad.biz.strategy.proto.DisplayLocation#ADAPTER"
  )
  public final DisplayLocation location;

  @WireField(
      tag = 4,
      adapter = "com.ixtavio.overseas.ad.biz.strategy.proto.AutoDisplayAdSize#ADAPTER"
  )
  public final AutoDisplayAdSize autoDisplayAdSize;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long displayDelayDuration;

  public AutoDisplayPage(String pageName, Integer locationType, DisplayLocation location,
      AutoDisplayAdSize autoDisplayAdSize, Long displayDelayDuration) {
    this(pageName, locationType, location, autoDisplayAdSize, displayDelayDuration, ByteString.EMPTY);
  }

  /**
   * Values are assigned as passed, so the nested messages are held by reference, and a null marks
   * that field as absent.
   */
  public AutoDisplayPage(String pageName, Integer locationType, DisplayLocation location,
      AutoDisplayAdSize autoDisplayAdSize, Long displayDelayDuration, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.pageName = pageName;
    this.locationType = locationType;
    this.location = location;
    this.autoDisplayAdSize = autoDisplayAdSize;
    this.displayDelayDuration = displayDelayDuration;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.pageName = pageName;
    builder.locationType = locationType;
    builder.location = location;
    builder.autoDisplayAdSize = autoDisplayAdSize;
    builder.displayDelayDuration = displayDelayDuration;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AutoDisplayPage)) return false;
    AutoDisplayPage o = (AutoDisplayPage) other;
    // Equality checks the unknown bytes and every field, relying on the nested types' own equals.
    // Two pages therefore differ when, for example, only their AutoDisplayAdSize heights differ.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(pageName, o.pageName)
        && Internal.equals(locationType, o.locationType)
        && Internal.equals(location, o.location)
        && Internal.equals(autoDisplayAdSize, o.autoDisplayAdSize)
        && Internal.equals(displayDelayDuration, o.displayDelayDuration);
  }

  @Override
  public int hashCode() {
    // As in the size message, the hash is cached in the inherited field and folds each field in
    // with multiplier 37, in declaration order. The nested hashes come from the nested types.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (pageName != null ? pageName.hashCode() : 0);
      result = result * 37 + (locationType != null ? locationType.hashCode() : 0);
      result = result * 37 + (location != null ? location.hashCode() : 0);
      result = result * 37 + (autoDisplayAdSize != null ? autoDisplayAdSize.hashCode() : 0);
      result = result * 37 + (displayDelayDuration != null ? displayDelayDuration.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // pageName goes through Internal.sanitize before printing so that text in the name is not
    // confused with this format's separators. Nested messages print via their own toString.
    if (pageName != null) builder.append(", pageName=").append(Internal.sanitize(pageName));
    if (locationType != null) builder.append(", locationType=").append(locationType);
    if (location != null) builder.append(", location=").append(location);
    if (autoDisplayAdSize != null) builder.append(", autoDisplayAdSize=").append(autoDisplayAdSize);
    if (displayDelayDuration != null) builder.append(", displayDelayDuration=").append(displayDelayDuration);
    // Uses the same separator swap as the size message. A page named home with locationType 2 and
    // nothing else set prints AutoDisplayPage{pageName=home, locationType=2}.
    return builder.replace(0, 2, "AutoDisplayPage{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AutoDisplayPage, Builder> {
    public String pageName;

    public Integer locationType;

    public DisplayLocation location;

    public AutoDisplayAdSize autoDisplayAdSize;

    public Long displayDelayDuration;

    public Builder() {
    }

    public Builder pageName(String pageName) {
      this.pageName = pageName;
      return this;
    }

    public Builder locationType(Integer locationType) {
      this.locationType = locationType;
      return this;
    }

    public Builder location(DisplayLocation location) {
      this.location = location;
      return this;
    }

    public Builder autoDisplayAdSize(AutoDisplayAdSize autoDisplayAdSize) {
      this.autoDisplayAdSize = autoDisplayAdSize;
      return this;
    }

    public Builder displayDelayDuration(Long displayDelayDuration) {
      this.displayDelayDuration = displayDelayDuration;
      return this;
    }

    @Override
    public AutoDisplayPage build() {
      return new AutoDisplayPage(pageName, locationType, location, autoDisplayAdSize, displayDelayDuration, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_AutoDisplayPage extends ProtoAdapter<AutoDisplayPage> {
    public ProtoAdapter_AutoDisplayPage() {
      super(FieldEncoding.LENGTH_DELIMITED, AutoDisplayPage.class, "type.googleapis.com/AutoDisplayPage", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(AutoDisplayPage value) {
      // For each nested message the size covers its tag, a length prefix and the sub-message's own
      // encodedSize, so adding a field to AutoDisplayAdSize changes this total too. Null fields
      // add nothing.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.pageName)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.locationType)
          + DisplayLocation.ADAPTER.encodedSizeWithTag(3, value.location)
          + AutoDisplayAdSize.ADAPTER.encodedSizeWithTag(4, value.autoDisplayAdSize)
          + ProtoAdapter.INT64.encodedSizeWithTag(5, value.displayDelayDuration)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AutoDisplayPage value) throws IOException {
      // Fields go out in ascending tag order followed by the raw unknown bytes, and the reverse
      // encode below must produce this same layout.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pageName);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.locationType);
      DisplayLocation.ADAPTER.encodeWithTag(writer, 3, value.location);
      AutoDisplayAdSize.ADAPTER.encodeWithTag(writer, 4, value.autoDisplayAdSize);
      ProtoAdapter.INT64.encodeWithTag(writer, 5, value.displayDelayDuration);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, AutoDisplayPage value) throws IOException {
      // This mirrors the forward encode, writing unknown bytes first and then tags 5 down to 1,
      // because the reverse writer places each write before the previous one.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.INT64.encodeWithTag(writer, 5, value.displayDelayDuration);
      AutoDisplayAdSize.ADAPTER.encodeWithTag(writer, 4, value.autoDisplayAdSize);
      DisplayLocation.ADAPTER.encodeWithTag(writer, 3, value.location);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.locationType);
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pageName);
    }

    @Override
    public AutoDisplayPage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.pageName(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.locationType(ProtoAdapter.INT32.decode(reader)); break;
          // A nested message that appears twice is not merged, because the later decode replaces
          // the earlier one whole.
          case 3: builder.location(DisplayLocation.ADAPTER.decode(reader)); break;
          case 4: builder.autoDisplayAdSize(AutoDisplayAdSize.ADAPTER.decode(reader)); break;
          case 5: builder.displayDelayDuration(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      // The token from beginMessage must be handed back here to close this message's bounds and
      // collect the fields skipped by readUnknownField.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public AutoDisplayPage redact(AutoDisplayPage value) {
      Builder builder = value.newBuilder();
      // Redaction recurses into the nested messages so their unknown fields are stripped as well,
      // while the scalar fields are left intact.
      if (builder.location != null) builder.location = DisplayLocation.ADAPTER.redact(builder.location);
      if (builder.autoDisplayAdSize != null) builder.autoDisplayAdSize = AutoDisplayAdSize.ADAPTER.redact(builder.autoDisplayAdSize);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
