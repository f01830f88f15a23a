/*
 * Holds a device's connection type and operator code as an immutable protobuf message, paired with
 * a Wire adapter that sizes, encodes and decodes it. Instances come from Builder or newBuilder,
 * and decode fills a Builder tag by tag before build freezes it. Unset fields stay null and are
 * left off the wire, because build and decode do not apply the DEFAULT_ constants. Unrecognised
 * tags and enum numbers are kept as unknown-field bytes, so a decode and re-encode round trip
 * keeps them.
 */
package com.ixtavio.overseas.ad.biz.strategy.proto;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.ReverseProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * 设备状态
 */
public final class DevStatus extends Message<DevStatus, DevStatus.Builder> {
  public static final ProtoAdapter<DevStatus> ADAPTER = new ProtoAdapter_DevStatus();

  private static final long serialVersionUID = 0L;

  public static final ConnectionType DEFAULT_NETTYPE = ConnectionType.CONNECTION_UNKNOWN;

  public static final String DEFAULT_OPERATOR = "";

  /**
   * Tag 1, written as the varint of getValue(); null means the field is absent.
   */
  @WireField(
      tag = 1,
      adapter = "com.ixtavio.overseas.ad.biz.strategy.proto.DevStatus$ConnectionType#ADAPTER"
  )
  public final ConnectionType netType;

  /**
   * 运营商编码
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String operator;

  public DevStatus(ConnectionType netType, String operator) {
    this(netType, operator, ByteString.EMPTY);
  }

  public DevStatus(ConnectionType netType, String operator, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.netType = netType;
    this.operator = operator;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.netType = netType;
    builder.operator = operator;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DevStatus)) return false;
    DevStatus o = (DevStatus) other;
    // Preserved unknown bytes take part, so equal known fields alone do not make two messages
    // equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(netType, o.netType)
        && Internal.equals(operator, o.operator);
  }

  @Override
  public int hashCode() {
    // Message's cached hash uses 0 to mean not yet computed, so a result that is itself 0 is
    // recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (netType != null ? netType.hashCode() : 0);
      result = result * 37 + (operator != null ? operator.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (netType != null) builder.append(", netType=").append(netType);
    if (operator != null) builder.append(", operator=").append(Internal.sanitize(operator));
    // Each present field adds a leading ", " that replace swaps for the type name: netType=WIFI
    // alone gives DevStatus{netType=WIFI}, and no fields at all gives DevStatus{}.
    return builder.replace(0, 2, "DevStatus{").append('}').toString();
  }

  /**
   * Wire numbers are sparse (0, 2, 3, 4, 100, 999), so getValue, not ordinal, is what is encoded.
   */
  public enum ConnectionType implements WireEnum {
    CONNECTION_UNKNOWN(0),

    CELL_2G(2),

    CELL_3G(3),

    CELL_4G(4),

    WIFI(100),

    NEW_TYPE(999);

    public static final ProtoAdapter<ConnectionType> ADAPTER = new ProtoAdapter_ConnectionType();

    private final int value;

    ConnectionType(int value) {
      this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static ConnectionType fromValue(int value) {
      // Unlisted numbers such as 1 or 5 yield null, which EnumAdapter reports as
      // EnumConstantNotFoundException while decoding.
      switch (value) {
        case 0: return CONNECTION_UNKNOWN;
        case 2: return CELL_2G;
        case 3: return CELL_3G;
        case 4: return CELL_4G;
        case 100: return WIFI;
        case 999: return NEW_TYPE;
        default: return null;
      }
    }

    @Override
    public int getValue() {
      return value;
    }

    public static final class ProtoAdapter_ConnectionType extends EnumAdapter<ConnectionType> {
      public ProtoAdapter_ConnectionType() {
        super(ConnectionType.class, Syntax.PROTO_2, CONNECTION_UNKNOWN);
      }

      @Override
      public ConnectionType fromValue(int value) {
        return ConnectionType.fromValue(value);
      }
    }
  }

  public static final class Builder extends Message.Builder<DevStatus, Builder> {
    public ConnectionType netType;

    public String operator;

    public Builder() {
    }

    public Builder netType(ConnectionType netType) {
      this.netType = netType;
      return this;
    }

    /**
     * 运营商编码
     */
    public Builder operator(String operator) {
      this.operator = operator;
      return this;
    }

    @Override
    public DevStatus build() {
      return new DevStatus(netType, operator, super.buildUnknownFields());
    }
  }

  public static final class ProtoAdapter_DevStatus extends ProtoAdapter<DevStatus> {
    public ProtoAdapter_DevStatus() {
      super(FieldEncoding.LENGTH_DELIMITED, DevStatus.class, "type.googleapis.com/DevStatus", Syntax.PROTO_2, null, "adstrategy.proto");
    }

    @Override
    public int encodedSize(DevStatus value) {
      // Must match the bytes encode writes, and null fields add 0. netType=WIFI costs 2 bytes (tag
      // byte 8, varint 100), while NEW_TYPE costs 3 because 999 needs a two-byte varint.
      return ConnectionType.ADAPTER.encodedSizeWithTag(1, value.netType)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.operator)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DevStatus value) throws IOException {
      ConnectionType.ADAPTER.encodeWithTag(writer, 1, value.netType);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.operator);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public void encode(ReverseProtoWriter writer, DevStatus value) throws IOException {
      // The reverse writer prepends, so writing unknown fields first and tag 1 last gives the same
      // order as the forward encode: tag 1, tag 2, then unknown fields.
      writer.writeBytes(value.unknownFields());
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.operator);
      ConnectionType.ADAPTER.encodeWithTag(writer, 1, value.netType);
    }

    @Override
    public DevStatus decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token must be passed back to endMessageAndGetUnknownFields, which returns the bytes
      // that readUnknownField skipped.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.netType(ConnectionType.ADAPTER.decode(reader));
            } catch (EnumConstantNotFoundException e) {
              // An unlisted number, say 5, is kept as an unknown varint under tag 1, so
              // re-encoding writes it back while netType is left unchanged.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // A repeated tag overwrites the earlier value, so the last occurrence wins.
          case 2: builder.operator(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
            break;
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public DevStatus redact(DevStatus value) {
      // Neither field is marked redacted, so only the unknown fields are dropped.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
