/*
 * Holds a package's name, version name and version code as an immutable proto2 message that the
 * Wire library reads and writes. Instances come from the constructors, from the nested Builder, or
 * from ADAPTER.decode, which fills a Builder tag by tag and then calls build. newBuilder goes the
 * other way so that a copy can be edited. Unset fields stay null and are skipped on encode. Tags
 * this class does not know are kept as raw bytes and written back out unchanged.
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

public final class PkgInfo extends Message<PkgInfo, PkgInfo.Builder> {
  public static final ProtoAdapter<PkgInfo> ADAPTER = new ProtoAdapter_PkgInfo();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants are not applied by the constructors or by decode. A field absent from
   * the input stays null, so a caller that wants these defaults must fall back to them itself.
   */
  public static final String DEFAULT_PKGNAME = "";

  public static final String DEFAULT_VERNAME = "";

  public static final Integer DEFAULT_VERCODE = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String pkgName;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String verName;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer verCode;

  public PkgInfo(String pkgName, String verName, Integer verCode) {
    this(pkgName, verName, verCode, ByteString.EMPTY);
  }

  public PkgInfo(String pkgName, String verName, Integer verCode, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.pkgName = pkgName;
    this.verName = verName;
    this.verCode = verCode;
  }

  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.pkgName = pkgName;
    builder.verName = verName;
    builder.verCode = verCode;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PkgInfo)) return false;
    PkgInfo o = (PkgInfo) other;
    // Unknown field bytes take part in equality, so two instances with the same three fields but
    // different unrecognised data are not equal. Internal.equals treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(pkgName, o.pkgName)
        && Internal.equals(verName, o.verName)
        && Internal.equals(verCode, o.verCode);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (pkgName != null ? pkgName.hashCode() : 0);
      result = result * 37 + (verName != null ? verName.hashCode() : 0);
      result = result * 37 + (verCode != null ? verCode.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (pkgName != null) builder.append(", pkgName=").append(Internal.sanitize(pkgName));
    if (verName != null) builder.append(", verName=").append(Internal.sanitize(verName));
    if (verCode != null) builder.append(", verCode=").append(verCode);
    // Every appended part starts with ", ", and the replace swaps that first separator for the
    // type name. pkgName "a" alone gives PkgInfo{pkgName=a}, and with nothing set the replace on
    // an empty buffer yields PkgInfo{}.
    return builder.replace(0, 2, "PkgInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<PkgInfo, Builder> {
    public String pkgName;

    public String verName;

    public Integer verCode;

    public Builder() {
    }

    public Builder pkgName(String pkgName) {
      this.pkgName = pkgName;
      return this;
    }

    public Builder verName(String verName) {
      this.verName = verName;
      return this;
    }

    public Builder verCode(Integer verCode) {
      this.verCode = verCode;
      return this;
    }

    @Override
    public PkgInfo build() {
      return new PkgInfo(pkgName, verName, verCode, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_PkgInfo extends ProtoAdapter<PkgInfo> {
    public ProtoAdapter_PkgInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, PkgInfo.class, "type.googleapis.com/PkgInfo", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(PkgInfo value) {
      // Null fields add 0 bytes. A pkgName of "abc" under tag 1 costs 5 bytes: one key byte, one
      // length byte and three characters. A verCode of 150 costs 3: key byte 24 plus two varint
      // bytes. A negative verCode costs 11, because INT32 sign-extends it to a 10-byte varint.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.pkgName)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.verName)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, value.verCode)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PkgInfo value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pkgName);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.verName);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.verCode);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, PkgInfo value) throws IOException {
      // ReverseProtoWriter fills its buffer from the end toward the front. The parts are therefore
      // written last to first, so the output matches the forward encode: tags 1, 2 and 3, then the
      // unknown bytes.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.verCode);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.verName);
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pkgName);
    }

    @Override
    public PkgInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.pkgName(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.verName(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.verCode(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Unrecognised tags are read and kept by the reader rather than dropped, so they
            // survive a decode-then-encode round trip.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public PkgInfo redact(PkgInfo value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
