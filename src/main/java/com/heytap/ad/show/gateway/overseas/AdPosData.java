/*
 * Holds one ad placement's response data as an immutable proto3 message: a template id, a list of
 * ads, a placement type, a list of ranking entries and a video full-screen switch. Instances come
 * from the constructor, from Builder.build, or from the adapter's decode, which fills a Builder
 * tag by tag; newBuilder goes the other way so that a copy can be edited. The adapter writes a
 * scalar field only when it differs from its default, and it carries unknown fields through decode
 * and encode so that fields this class does not know survive a round trip.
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
import java.util.List;
import java.util.Objects;

import okio.ByteString;

/**
 * 广告位结构
 */
public final class AdPosData extends Message<AdPosData, AdPosData.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * Single codec instance, handed to the Message superclass by every constructor call and used for
   * encoding, decoding and redaction.
   */
  public static final ProtoAdapter<AdPosData> ADAPTER = new AdPosDataAdapter();

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String templateId;

  /**
   * 广告数据
   */
  @WireField(
      tag = 2,
      adapter = "com.heytap.ad.show.gateway.overseas.Ad#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Ad> ads;

  /**
   * 广告位类型
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final int posType;

  @WireField(
      tag = 4,
      adapter = "com.heytap.ad.show.gateway.overseas.RankData#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<RankData> placementRanks;

  /**
   * 视频全屏播放开关
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final boolean videoFullScreenSwitch;

  public AdPosData(String templateId, List<Ad> ads, int posType, List<RankData> placementRanks,
      boolean videoFullScreenSwitch) {
    this(templateId, ads, posType, placementRanks, videoFullScreenSwitch, ByteString.EMPTY);
  }

  /**
   * Rejects a null templateId but accepts an empty one; both lists are copied into immutable
   * lists, so later edits to a Builder's lists do not reach this message.
   */
  public AdPosData(String templateId, List<Ad> ads, int posType, List<RankData> placementRanks,
      boolean videoFullScreenSwitch, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (templateId == null) {
      throw new IllegalArgumentException("templateId == null");
    }
    this.templateId = templateId;
    this.ads = Internal.immutableCopyOf("ads", ads);
    this.posType = posType;
    this.placementRanks = Internal.immutableCopyOf("placementRanks", placementRanks);
    this.videoFullScreenSwitch = videoFullScreenSwitch;
  }

  /**
   * The lists are copied into fresh mutable lists, so adding to the builder's lists leaves this
   * message unchanged.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.templateId = templateId;
    builder.ads = Internal.copyOf(ads);
    builder.posType = posType;
    builder.placementRanks = Internal.copyOf(placementRanks);
    builder.videoFullScreenSwitch = videoFullScreenSwitch;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AdPosData)) return false;
    AdPosData o = (AdPosData) other;
    // Unknown fields are compared too, so two messages with identical known fields still differ if
    // one of them carried extra bytes from the wire.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(templateId, o.templateId)
        && ads.equals(o.ads)
        && Internal.equals(posType, o.posType)
        && placementRanks.equals(o.placementRanks)
        && Internal.equals(videoFullScreenSwitch, o.videoFullScreenSwitch);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed, so a hash
    // that really is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (templateId != null ? templateId.hashCode() : 0);
      result = result * 37 + ads.hashCode();
      result = result * 37 + Integer.hashCode(posType);
      result = result * 37 + placementRanks.hashCode();
      result = result * 37 + Boolean.hashCode(videoFullScreenSwitch);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (templateId != null) {
      builder.append(", templateId=");
      builder.append(Internal.sanitize(templateId));
    }
    if (!ads.isEmpty()) {
      builder.append(", ads=");
      builder.append(ads);
    }
    builder.append(", posType=");
    builder.append(posType);
    if (!placementRanks.isEmpty()) {
      builder.append(", placementRanks=");
      builder.append(placementRanks);
    }
    builder.append(", videoFullScreenSwitch=");
    builder.append(videoFullScreenSwitch);
    // Every part starts with ", " and posType is always appended, so the buffer is never empty and
    // its first two characters are swapped for the class name; a builder with only posType 3 set
    // prints AdPosData{templateId=, posType=3, videoFullScreenSwitch=false}.
    return builder.replace(0, 2, "AdPosData{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AdPosData, Builder> {
    public String templateId;

    public List<Ad> ads;

    public int posType;

    public List<RankData> placementRanks;

    public boolean videoFullScreenSwitch;

    /**
     * These defaults are the identity values that the adapter skips, so building an untouched
     * builder gives a message that encodes to no bytes.
     */
    public Builder() {
      templateId = "";
      ads = Internal.newMutableList();
      posType = 0;
      placementRanks = Internal.newMutableList();
      videoFullScreenSwitch = false;
    }

    /**
     * A null value is stored as it is and only fails later, when build throws
     * IllegalArgumentException.
     */
    public Builder templateId(String templateId) {
      this.templateId = templateId;
      return this;
    }

    /**
     * 广告数据
     */
    public Builder ads(List<Ad> ads) {
      // Fails on a null element before storing; the list is kept by reference, so the caller's
      // later changes still show up until build copies it.
      Internal.checkElementsNotNull(ads);
      this.ads = ads;
      return this;
    }

    /**
     * 广告位类型
     */
    public Builder posType(int posType) {
      this.posType = posType;
      return this;
    }

    public Builder placementRanks(List<RankData> placementRanks) {
      Internal.checkElementsNotNull(placementRanks);
      this.placementRanks = placementRanks;
      return this;
    }

    /**
     * 视频全屏播放开关
     */
    public Builder videoFullScreenSwitch(boolean videoFullScreenSwitch) {
      this.videoFullScreenSwitch = videoFullScreenSwitch;
      return this;
    }

    @Override
    public AdPosData build() {
      return new AdPosData(templateId, ads, posType, placementRanks, videoFullScreenSwitch,
          super.buildUnknownFields());
    }
  }

  public static final class AdPosDataAdapter extends ProtoAdapter<AdPosData> {
    public AdPosDataAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, AdPosData.class, "type.googleapis.com/overseas.AdPosData", Syntax.PROTO_3, null, "mix_ad_response.proto");
    }

    @Override
    public int encodedSize(AdPosData value) {
      // This must add up to exactly what encode writes: a scalar counts only when it differs from
      // its default, each list element counts as its own tagged field, and unknown fields count
      // their raw byte length.
      return (!Objects.equals(value.templateId, "") ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.templateId) : 0)
          + Ad.ADAPTER.asRepeated().encodedSizeWithTag(2, value.ads)
          + (!Objects.equals(value.posType, 0) ? ProtoAdapter.UINT32.encodedSizeWithTag(3, value.posType) : 0)
          + RankData.ADAPTER.asRepeated().encodedSizeWithTag(4, value.placementRanks)
          + (!Objects.equals(value.videoFullScreenSwitch, false) ? ProtoAdapter.BOOL.encodedSizeWithTag(5, value.videoFullScreenSwitch) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AdPosData value) throws IOException {
      if (!Objects.equals(value.templateId, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.templateId);
      // A repeated message field is written as one tagged entry per element, in list order; an
      // empty list writes nothing.
      Ad.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.ads);
      if (!Objects.equals(value.posType, 0)) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.posType);
      RankData.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.placementRanks);
      if (!Objects.equals(value.videoFullScreenSwitch, false)) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.videoFullScreenSwitch);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, AdPosData value) throws IOException {
      writer.writeBytes(value.unknownFields());
      if (!Objects.equals(value.videoFullScreenSwitch, false)) ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.videoFullScreenSwitch);
      RankData.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.placementRanks);
      if (!Objects.equals(value.posType, 0)) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.posType);
      Ad.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.ads);
      if (!Objects.equals(value.templateId, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.templateId);
    }

    @Override
    public AdPosData decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes. A repeated scalar tag overwrites
      // the earlier value, while tags 2 and 4 append, so the entries of one list may arrive split
      // across the input.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.templateId(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.ads.add(Ad.ADAPTER.decode(reader)); break;
          case 3: builder.posType(ProtoAdapter.UINT32.decode(reader)); break;
          case 4: builder.placementRanks.add(RankData.ADAPTER.decode(reader)); break;
          case 5: builder.videoFullScreenSwitch(ProtoAdapter.BOOL.decode(reader)); break;
          // An unrecognised tag is skipped and kept by the reader; endMessageAndGetUnknownFields
          // hands these back so that re-encoding writes them out again.
          default: reader.readUnknownField(tag); break;
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public AdPosData redact(AdPosData value) {
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.ads, Ad.ADAPTER);
      Internal.redactElements(builder.placementRanks, RankData.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
