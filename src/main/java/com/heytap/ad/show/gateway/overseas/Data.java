/*
 * Models a proto3 message carrying an id, an imei string, an expireSeconds count, a map of
 * AdPosData values keyed by string, and a string-to-string ext map, along with unrecognized field
 * bytes. The message stores unmodifiable copies of both maps, while the Builder and decode work on
 * mutable maps that build copies over. ProtoAdapter_Data creates the two map adapters on first use
 * and caches them for sizing, both encoders and decode. Scalar fields equal to their defaults are
 * left off the wire. Map entries are written one record per entry, and redaction also applies
 * AdPosData's own redaction to each map value.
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
import java.util.Map;
import java.util.Objects;

import okio.ByteString;

public final class Data extends Message<Data, Data.Builder> {
  public static final ProtoAdapter<Data> ADAPTER = new ProtoAdapter_Data();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_ID = "";

  public static final String DEFAULT_IMEI = "";

  /**
   * A boxed Integer so Objects.equals can compare it with the autoboxed int field; an
   * expireSeconds of 0 is never written.
   */
  public static final Integer DEFAULT_EXPIRESECONDS = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String imei;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final int expireSeconds;

  /**
   * Each map entry travels as its own tag-4 record, so an empty map adds no bytes. Values are
   * encoded and decoded with AdPosData.ADAPTER.
   */
  @WireField(
      tag = 4,
      adapter = "com.heytap.ad.show.gateway.overseas.AdPosData#ADAPTER",
      keyAdapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final Map<String, AdPosData> posMap;

  /**
   * Same layout as posMap on tag 5, with string values.
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      keyAdapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final Map<String, String> ext;

  public Data(String id, String imei, int expireSeconds, Map<String, AdPosData> posMap,
      Map<String, String> ext) {
    this(id, imei, expireSeconds, posMap, ext, ByteString.EMPTY);
  }

  /**
   * id and imei must be non-null. The maps are passed through immutableCopyOf, so later changes to
   * the map passed in do not reach the message.
   */
  public Data(String id, String imei, int expireSeconds, Map<String, AdPosData> posMap,
      Map<String, String> ext, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (id == null) {
      throw new IllegalArgumentException("id == null");
    }
    this.id = id;
    if (imei == null) {
      throw new IllegalArgumentException("imei == null");
    }
    this.imei = imei;
    this.expireSeconds = expireSeconds;
    this.posMap = Internal.immutableCopyOf("posMap", posMap);
    this.ext = Internal.immutableCopyOf("ext", ext);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.id = id;
    builder.imei = imei;
    builder.expireSeconds = expireSeconds;
    // The builder gets mutable copies of the maps, so decode's putAll and callers' edits leave
    // this message untouched.
    builder.posMap = Internal.copyOf(posMap);
    builder.ext = Internal.copyOf(ext);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Data)) return false;
    Data o = (Data) other;
    // Maps compare by entries, and unknown bytes also count, as in the other fields.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(id, o.id)
        && Internal.equals(imei, o.imei)
        && Internal.equals(expireSeconds, o.expireSeconds)
        && posMap.equals(o.posMap)
        && ext.equals(o.ext);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (id != null ? id.hashCode() : 0);
      result = result * 37 + (imei != null ? imei.hashCode() : 0);
      // The int is hashed as its own value, and both maps contribute their entry-based hashes,
      // matching equals.
      result = result * 37 + Integer.hashCode(expireSeconds);
      result = result * 37 + posMap.hashCode();
      result = result * 37 + ext.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (id != null) builder.append(", id=").append(Internal.sanitize(id));
    if (imei != null) builder.append(", imei=").append(Internal.sanitize(imei));
    // expireSeconds is always printed, even when 0, while each map is printed only if it has
    // entries.
    builder.append(", expireSeconds=").append(expireSeconds);
    if (!posMap.isEmpty()) builder.append(", posMap=").append(posMap);
    if (!ext.isEmpty()) builder.append(", ext=").append(ext);
    return builder.replace(0, 2, "Data{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Data, Data.Builder> {
    public String id;

    public String imei;

    public int expireSeconds;

    public Map<String, AdPosData> posMap;

    public Map<String, String> ext;

    public Builder() {
      id = "";
      imei = "";
      expireSeconds = 0;
      // Fresh mutable maps are needed because decode adds entries to them directly with putAll.
      posMap = Internal.newMutableMap();
      ext = Internal.newMutableMap();
    }

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder imei(String imei) {
      this.imei = imei;
      return this;
    }

    public Builder expireSeconds(int expireSeconds) {
      this.expireSeconds = expireSeconds;
      return this;
    }

    public Builder posMap(Map<String, AdPosData> posMap) {
      // Entries are checked for nulls when the map is set. The caller's map is kept by reference,
      // not copied, so edits the caller makes before build still show up, and build then takes the
      // copy.
      Internal.checkElementsNotNull(posMap);
      this.posMap = posMap;
      return this;
    }

    public Builder ext(Map<String, String> ext) {
      Internal.checkElementsNotNull(ext);
      this.ext = ext;
      return this;
    }

    @Override
    public Data build() {
      return new Data(id, imei, expireSeconds, posMap, ext, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_Data extends ProtoAdapter<Data> {
    /**
     * Cache for the map adapter, built by getPosMapAdapter on first use and then reused.
     */
    public ProtoAdapter<Map<String, AdPosData>> posMap;

    public ProtoAdapter<Map<String, String>> ext;

    public ProtoAdapter_Data() {
      super(FieldEncoding.LENGTH_DELIMITED, Data.class, "type.googleapis.com/overseas.Data", Syntax.PROTO_3, null, "mix_ad_response.proto");
    }

    @SuppressWarnings("unchecked")
    public final ProtoAdapter<Map<String, AdPosData>> getPosMapAdapter() {
      ProtoAdapter<Map<String, AdPosData>> adapter = this.posMap;
      if (adapter == null) {
        adapter = newMapAdapter(ProtoAdapter.STRING, AdPosData.ADAPTER);
        this.posMap = adapter;
      }
      return adapter;
    }

    @SuppressWarnings("unchecked")
    private ProtoAdapter<Map<String, String>> getExtAdapter() {
      ProtoAdapter<Map<String, String>> adapter = this.ext;
      if (adapter == null) {
        adapter = newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING);
        this.ext = adapter;
      }
      return adapter;
    }

    @Override
    public int encodedSize(Data value) {
      int size = 0;
      if (!Objects.equals(value.id, DEFAULT_ID)) size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id);
      if (!Objects.equals(value.imei, DEFAULT_IMEI)) size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.imei);
      // For example, expireSeconds 300 adds 3 bytes: a 1-byte key and a 2-byte varint. At 0 it
      // adds nothing.
      if (!Objects.equals(value.expireSeconds, DEFAULT_EXPIRESECONDS)) size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.expireSeconds);
      // The map adapters size every entry as its own tag-4 or tag-5 record, so empty maps add 0
      // without a default check.
      size += getPosMapAdapter().encodedSizeWithTag(4, value.posMap);
      size += getExtAdapter().encodedSizeWithTag(5, value.ext);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, Data value) throws IOException {
      if (!Objects.equals(value.id, DEFAULT_ID)) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id);
      if (!Objects.equals(value.imei, DEFAULT_IMEI)) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.imei);
      if (!Objects.equals(value.expireSeconds, DEFAULT_EXPIRESECONDS)) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.expireSeconds);
      getPosMapAdapter().encodeWithTag(writer, 4, value.posMap);
      getExtAdapter().encodeWithTag(writer, 5, value.ext);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, Data value) throws IOException {
      // The reverse writer prepends, so unknown bytes and then tags 5 down to 1 produce the
      // forward order: id, imei, expireSeconds, posMap, ext, unknown bytes.
      writer.writeBytes(value.unknownFields());
      getExtAdapter().encodeWithTag(writer, 5, value.ext);
      getPosMapAdapter().encodeWithTag(writer, 4, value.posMap);
      if (!Objects.equals(value.expireSeconds, DEFAULT_EXPIRESECONDS)) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.expireSeconds);
      if (!Objects.equals(value.imei, DEFAULT_IMEI)) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.imei);
      if (!Objects.equals(value.id, DEFAULT_ID)) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id);
    }

    @Override
    public Data decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.imei(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.expireSeconds(ProtoAdapter.INT32.decode(reader)); break;
          // Each tag-4 record decodes to one entry that is merged into the builder's own map. If a
          // key appears twice, the later record's value is the one kept.
          case 4: builder.posMap.putAll(getPosMapAdapter().decode(reader)); break;
          // ext entries merge the same way, one record at a time.
          case 5: builder.ext.putAll(getExtAdapter().decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public Data redact(Data value) {
      Builder builder = value.newBuilder();
      // Applies AdPosData's redaction to every posMap value in the builder's copy. The ext strings
      // are left alone, and unknown fields are removed next.
      Internal.redactElements(builder.posMap, AdPosData.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
