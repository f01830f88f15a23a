/*
 * Defines an immutable proto3 message holding a string pid, an unsigned 32-bit rank, an int32 ecpm
 * and a boolean isSelf, together with its Builder and its Wire ProtoAdapter. Construction rejects
 * only a null pid; the numeric and boolean fields have no range checks. When encoding, the adapter
 * omits every field equal to its proto3 default. Decoding starts a Builder at those defaults,
 * fills it tag by tag, keeps unrecognised tags as unknown fields and builds the result.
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

public final class RankData extends Message<RankData, RankData.Builder> {
  /**
   * Single shared adapter that every instance passes to the Message superclass for encoding.
   */
  public static final ProtoAdapter<RankData> ADAPTER = new ProtoAdapter_RankData();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String pid;

  /**
   * 表示排名第几。
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final int rank;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final int ecpm;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final boolean isSelf;

  public RankData(String pid, int rank, int ecpm, boolean isSelf) {
    this(pid, rank, ecpm, isSelf, ByteString.EMPTY);
  }

  /**
   * A null pid throws IllegalArgumentException, so Builder.pid(null) fails only at build time;
   * ByteString.EMPTY as unknownFields means no unrecognised tags were kept.
   */
  public RankData(String pid, int rank, int ecpm, boolean isSelf, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (pid == null) {
      throw new IllegalArgumentException("pid == null");
    }
    this.pid = pid;
    this.rank = rank;
    this.ecpm = ecpm;
    this.isSelf = isSelf;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.pid = pid;
    builder.rank = rank;
    builder.ecpm = ecpm;
    builder.isSelf = isSelf;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RankData)) return false;
    RankData o = (RankData) other;
    // Unknown fields are compared as well, so messages that differ only in preserved bytes are not
    // equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(pid, o.pid)
        && Internal.equals(rank, o.rank)
        && Internal.equals(ecpm, o.ecpm)
        && Internal.equals(isSelf, o.isSelf);
  }

  @Override
  public int hashCode() {
    // A cached value of 0 means not yet computed; because the fields are final, the hash is
    // computed once and reused.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (pid != null ? pid.hashCode() : 0);
      result = result * 37 + Integer.hashCode(rank);
      result = result * 37 + Integer.hashCode(ecpm);
      result = result * 37 + Boolean.hashCode(isSelf);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (pid != null) builder.append(", pid=").append(Internal.sanitize(pid));
    builder.append(", rank=").append(rank);
    builder.append(", ecpm=").append(ecpm);
    builder.append(", isSelf=").append(isSelf);
    // rank, ecpm and isSelf are always appended, so a leading ", " always exists to replace; pid
    // "p", rank 2, ecpm 10 and isSelf true give "RankData{pid=p, rank=2, ecpm=10, isSelf=true}".
    return builder.replace(0, 2, "RankData{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RankData, Builder> {
    public String pid;

    public int rank;

    public int ecpm;

    public boolean isSelf;

    /**
     * These defaults are the values the encoder omits, so a field absent from the input decodes
     * back to them.
     */
    public Builder() {
      pid = "";
      rank = 0;
      ecpm = 0;
      isSelf = false;
    }

    public Builder pid(String pid) {
      this.pid = pid;
      return this;
    }

    /**
     * 表示排名第几。
     */
    public Builder rank(int rank) {
      // Held as a Java int though encoded as UINT32: a wire value of 4294967295 reads back as -1,
      // and -1 encodes back to that same unsigned value.
      this.rank = rank;
      return this;
    }

    public Builder ecpm(int ecpm) {
      this.ecpm = ecpm;
      return this;
    }

    public Builder isSelf(boolean isSelf) {
      this.isSelf = isSelf;
      return this;
    }

    @Override
    public RankData build() {
      return new RankData(pid, rank, ecpm, isSelf, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_RankData extends ProtoAdapter<RankData> {
    public ProtoAdapter_RankData() {
      super(FieldEncoding.LENGTH_DELIMITED, RankData.class, "type.googleapis.com/overseas.RankData", Syntax.PROTO_3, null, "mix_ad_response.proto");
    }

    @Override
    public int encodedSize(RankData value) {
      int size = 0;
      // These conditions must match both encode methods, because this total becomes the length
      // prefix; a message with pid "", rank 0, ecpm 0 and isSelf false has size 0 apart from its
      // unknown fields.
      if (!Objects.equals(value.pid, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.pid);
      if (!Objects.equals(value.rank, 0)) size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.rank);
      if (!Objects.equals(value.ecpm, 0)) size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.ecpm);
      if (!Objects.equals(value.isSelf, Boolean.FALSE)) size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.isSelf);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, RankData value) throws IOException {
      if (!Objects.equals(value.pid, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pid);
      if (!Objects.equals(value.rank, 0)) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.rank);
      if (!Objects.equals(value.ecpm, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.ecpm);
      if (!Objects.equals(value.isSelf, Boolean.FALSE)) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.isSelf);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, RankData value) throws IOException {
      // The reverse writer builds from the end, so the unknown fields go first and the tags follow
      // from 4 down to 1, which yields the forward byte order.
      writer.writeBytes(value.unknownFields());
      if (!Objects.equals(value.isSelf, Boolean.FALSE)) ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.isSelf);
      if (!Objects.equals(value.ecpm, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.ecpm);
      if (!Objects.equals(value.rank, 0)) ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.rank);
      if (!Objects.equals(value.pid, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pid);
    }

    @Override
    public RankData decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop ends when nextTag returns -1; a tag seen twice keeps its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.pid(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.rank(ProtoAdapter.UINT32.decode(reader)); break;
          case 3: builder.ecpm(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.isSelf(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public RankData redact(RankData value) {
      // Clears only the unknown fields, and every declared value is kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
