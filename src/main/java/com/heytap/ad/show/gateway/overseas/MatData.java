/*
 * Defines an immutable proto3 message holding a string url, a string md5, an unsigned 64-bit size,
 * an int32 id and a Spec value, together with its Builder and its Wire ProtoAdapter. Instances
 * come either from the constructors, which reject a null url, md5 or spec, or from Builder, whose
 * fields start at the proto3 defaults. The adapter's decode fills a Builder tag by tag and then
 * calls build. Encoding skips every field equal to its default. Unknown fields read during decode
 * are carried in the message and written back out, so decoding and then encoding keeps them.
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

public final class MatData extends Message<MatData, MatData.Builder> {
  /**
   * Single shared adapter; every instance passes it to the Message superclass, which uses it to
   * encode the message.
   */
  public static final ProtoAdapter<MatData> ADAPTER = new ProtoAdapter_MatData();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String url;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String md5;

  /**
   * Declared UINT64 but held in a Java long, so wire values above Long.MAX_VALUE read back as
   * negative; for example 2^64-1 becomes -1.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final long size;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final int id;

  /**
   * Never null once constructed; an absent tag 5 leaves the Builder default Spec.SPEC_UNKNOWN.
   */
  @WireField(
      tag = 5,
      adapter = "com.heytap.ad.show.gateway.overseas.Spec#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final Spec spec;

  public MatData(String url, String md5, long size, int id, Spec spec) {
    this(url, md5, size, id, spec, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the raw bytes of tags this type did not recognise, and ByteString.EMPTY,
   * as the shorter constructor passes, means none. A null url, md5 or spec throws
   * IllegalArgumentException, so a Builder setter given null fails only when build is called.
   */
  public MatData(String url, String md5, long size, int id, Spec spec, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (url == null) {
      throw new IllegalArgumentException("url == null");
    }
    this.url = url;
    if (md5 == null) {
      throw new IllegalArgumentException("md5 == null");
    }
    this.md5 = md5;
    this.size = size;
    this.id = id;
    if (spec == null) {
      throw new IllegalArgumentException("spec == null");
    }
    this.spec = spec;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.url = url;
    builder.md5 = md5;
    builder.size = size;
    builder.id = id;
    builder.spec = spec;
    // Unknown fields are copied too, so a copy built from this builder still re-encodes them.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MatData)) return false;
    MatData o = (MatData) other;
    // Unknown fields take part in equality, so two messages with the same declared fields but
    // different preserved bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(url, o.url)
        && Internal.equals(md5, o.md5)
        && Internal.equals(size, o.size)
        && Internal.equals(id, o.id)
        && Internal.equals(spec, o.spec);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from Message in which 0 means not yet computed; because
    // every field is final, the value is computed once and reused.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (url != null ? url.hashCode() : 0);
      result = result * 37 + (md5 != null ? md5.hashCode() : 0);
      result = result * 37 + Long.hashCode(size);
      result = result * 37 + Integer.hashCode(id);
      result = result * 37 + (spec != null ? spec.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (url != null) builder.append(", url=").append(Internal.sanitize(url));
    if (md5 != null) builder.append(", md5=").append(Internal.sanitize(md5));
    builder.append(", size=").append(size);
    builder.append(", id=").append(id);
    if (spec != null) builder.append(", spec=").append(spec);
    // Every part starts with ", " and size and id are always appended, so the buffer is never
    // empty; replacing its first two characters turns ", url=a, md5=b, size=0, id=0" into
    // "MatData{url=a, md5=b, size=0, id=0" before the closing brace.
    return builder.replace(0, 2, "MatData{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MatData, Builder> {
    public String url;

    public String md5;

    public long size;

    public int id;

    public Spec spec;

    /**
     * Starts at the same defaults the encoder omits, so a field missing from the input decodes to
     * the value that produced its absence.
     */
    public Builder() {
      url = "";
      md5 = "";
      size = 0L;
      id = 0;
      spec = Spec.SPEC_UNKNOWN;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder md5(String md5) {
      this.md5 = md5;
      return this;
    }

    public Builder size(long size) {
      this.size = size;
      return this;
    }

    public Builder id(int id) {
      this.id = id;
      return this;
    }

    public Builder spec(Spec spec) {
      this.spec = spec;
      return this;
    }

    @Override
    public MatData build() {
      return new MatData(url, md5, size, id, spec, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_MatData extends ProtoAdapter<MatData> {
    public ProtoAdapter_MatData() {
      super(FieldEncoding.LENGTH_DELIMITED, MatData.class, "type.googleapis.com/overseas.MatData", Syntax.PROTO_3, null, "mix_ad_response.proto");
    }

    @Override
    public int encodedSize(MatData value) {
      int size = 0;
      // Each condition must match the ones in both encode methods, because this size becomes the
      // length prefix for the bytes they write; a url of "" adds 0 bytes and is absent on the
      // wire.
      if (!Objects.equals(value.url, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.url);
      if (!Objects.equals(value.md5, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5);
      if (!Objects.equals(value.size, 0L)) size += ProtoAdapter.UINT64.encodedSizeWithTag(3, value.size);
      if (!Objects.equals(value.id, 0)) size += ProtoAdapter.INT32.encodedSizeWithTag(4, value.id);
      if (!Objects.equals(value.spec, Spec.SPEC_UNKNOWN)) size += Spec.ADAPTER.encodedSizeWithTag(5, value.spec);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, MatData value) throws IOException {
      if (!Objects.equals(value.url, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url);
      if (!Objects.equals(value.md5, "")) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5);
      if (!Objects.equals(value.size, 0L)) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.size);
      if (!Objects.equals(value.id, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.id);
      if (!Objects.equals(value.spec, Spec.SPEC_UNKNOWN)) Spec.ADAPTER.encodeWithTag(writer, 5, value.spec);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, MatData value) throws IOException {
      // ReverseProtoWriter fills its buffer from the end, so writing the unknown fields first and
      // then tags 5 down to 1 gives the same byte order as the forward encode.
      writer.writeBytes(value.unknownFields());
      if (!Objects.equals(value.spec, Spec.SPEC_UNKNOWN)) Spec.ADAPTER.encodeWithTag(writer, 5, value.spec);
      if (!Objects.equals(value.id, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.id);
      if (!Objects.equals(value.size, 0L)) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.size);
      if (!Objects.equals(value.md5, "")) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5);
      if (!Objects.equals(value.url, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url);
    }

    @Override
    public MatData decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes; a repeated tag overwrites the
      // earlier value in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.url(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.md5(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.size(ProtoAdapter.UINT64.decode(reader)); break;
          case 4: builder.id(ProtoAdapter.INT32.decode(reader)); break;
          case 5: {
            try {
              builder.spec(Spec.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // A number that Spec's adapter does not recognise is kept as a varint unknown field
              // under tag 5 while spec stays SPEC_UNKNOWN, so re-encoding still writes the
              // original number.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Records the field's bytes so that endMessageAndGetUnknownFields returns them.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public MatData redact(MatData value) {
      // Only unknown fields are dropped; no declared field here is marked for redaction, so all
      // five values are kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
