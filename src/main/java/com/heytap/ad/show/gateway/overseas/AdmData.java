/*
 * Holds one piece of ad markup as an immutable proto3 message: the markup text, its AdmType and a
 * Spec enum value. The Builder starts from the empty-string and UNKNOWN defaults, and the adapter
 * skips any field equal to its default, so a message made only of defaults encodes to nothing but
 * its unknown fields. Decoding keeps enum numbers that match no constant as unknown fields instead
 * of failing, so re-encoding the message writes them back unchanged.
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

public final class AdmData extends Message<AdmData, AdmData.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<AdmData> ADAPTER = new AdmDataAdapter();

  /**
   * 广告内容
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String value;

  /**
   * adm的类型，表示adm属于什么类型
   */
  @WireField(
      tag = 2,
      adapter = "com.heytap.ad.show.gateway.overseas.AdmType#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final AdmType type;

  @WireField(
      tag = 3,
      adapter = "com.heytap.ad.show.gateway.overseas.Spec#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final Spec spec;

  public AdmData(String value, AdmType type, Spec spec) {
    this(value, type, spec, ByteString.EMPTY);
  }

  /**
   * All three fields must be non-null; to mark a field as absent, pass the empty string or the
   * UNKNOWN constant, which the adapter then leaves out of the output.
   */
  public AdmData(String value, AdmType type, Spec spec, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (value == null) {
      throw new IllegalArgumentException("value == null");
    }
    this.value = value;
    if (type == null) {
      throw new IllegalArgumentException("type == null");
    }
    this.type = type;
    if (spec == null) {
      throw new IllegalArgumentException("spec == null");
    }
    this.spec = spec;
  }

  /**
   * Copies every field along with the unknown fields, so building the unchanged builder yields a
   * message equal to this one.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.value = value;
    builder.type = type;
    builder.spec = spec;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AdmData)) return false;
    AdmData o = (AdmData) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(value, o.value)
        && Internal.equals(type, o.type)
        && Internal.equals(spec, o.spec);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, and a stored 0 triggers a fresh computation.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (value != null ? value.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (spec != null ? spec.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (value != null) {
      builder.append(", value=");
      builder.append(Internal.sanitize(value));
    }
    if (type != null) {
      builder.append(", type=");
      builder.append(type);
    }
    if (spec != null) {
      builder.append(", spec=");
      builder.append(spec);
    }
    // The constructor rules out nulls, so value always supplies the leading ", " that the class
    // name replaces; a builder left at its defaults prints AdmData{value=, type=ADM_UNKNOWN,
    // spec=SPEC_UNKNOWN}.
    return builder.replace(0, 2, "AdmData{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<AdmData, Builder> {
    public String value;

    public AdmType type;

    public Spec spec;

    /**
     * These are the values the adapter omits, so leaving a setter uncalled and setting the default
     * give the same bytes.
     */
    public Builder() {
      value = "";
      type = AdmType.ADM_UNKNOWN;
      spec = Spec.SPEC_UNKNOWN;
    }

    /**
     * 广告内容
     */
    public Builder value(String value) {
      this.value = value;
      return this;
    }

    /**
     * adm的类型，表示adm属于什么类型
     */
    public Builder type(AdmType type) {
      // Null is accepted here but makes build throw IllegalArgumentException.
      this.type = type;
      return this;
    }

    public Builder spec(Spec spec) {
      this.spec = spec;
      return this;
    }

    @Override
    public AdmData build() {
      return new AdmData(value, type, spec, super.buildUnknownFields());
    }
  }

  public static final class AdmDataAdapter extends ProtoAdapter<AdmData> {
    public AdmDataAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, AdmData.class, "type.googleapis.com/overseas.AdmData", Syntax.PROTO_3, null, "mix_ad_response.proto");
    }

    @Override
    public int encodedSize(AdmData value) {
      // Each field counts only when it differs from its default; the total must match encode byte
      // for byte, because it becomes the length prefix when AdmData is nested in another message.
      return (!Objects.equals(value.value, "") ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.value) : 0)
          + (!Objects.equals(value.type, AdmType.ADM_UNKNOWN) ? AdmType.ADAPTER.encodedSizeWithTag(2, value.type) : 0)
          + (!Objects.equals(value.spec, Spec.SPEC_UNKNOWN) ? Spec.ADAPTER.encodedSizeWithTag(3, value.spec) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AdmData value) throws IOException {
      if (!Objects.equals(value.value, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.value);
      if (!Objects.equals(value.type, AdmType.ADM_UNKNOWN)) AdmType.ADAPTER.encodeWithTag(writer, 2, value.type);
      if (!Objects.equals(value.spec, Spec.SPEC_UNKNOWN)) Spec.ADAPTER.encodeWithTag(writer, 3, value.spec);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, AdmData value) throws IOException {
      // Reverse order with unknown fields first, since this writer builds its output from the end.
      writer.writeBytes(value.unknownFields());
      if (!Objects.equals(value.spec, Spec.SPEC_UNKNOWN)) Spec.ADAPTER.encodeWithTag(writer, 3, value.spec);
      if (!Objects.equals(value.type, AdmType.ADM_UNKNOWN)) AdmType.ADAPTER.encodeWithTag(writer, 2, value.type);
      if (!Objects.equals(value.value, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.value);
    }

    @Override
    public AdmData decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.value(ProtoAdapter.STRING.decode(reader)); break;
          // An enum number that matches no constant, such as 7, makes the adapter throw; the catch
          // records tag 2 as an unknown varint field holding 7 and leaves type at ADM_UNKNOWN, so
          // re-encoding emits tag 2 with 7 again from the unknown bytes.
          case 2: {
            try {
              builder.type(AdmType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: {
            try {
              // Spec is handled the same way: an unmatched number leaves SPEC_UNKNOWN in place and
              // is kept as an unknown varint under tag 3.
              builder.spec(Spec.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: reader.readUnknownField(tag); break;
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public AdmData redact(AdmData value) {
      // There are no nested messages to redact, so redaction only drops the unknown fields, which
      // include any enum numbers that decode kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
