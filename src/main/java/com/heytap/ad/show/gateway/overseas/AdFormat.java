/*
 * Maps the three ad format numbers used on the wire to enum constants and back; the nested adapter
 * reads and writes them as proto3 varints and uses fromValue to turn a decoded number into a
 * constant.
 */
package com.heytap.ad.show.gateway.overseas;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireEnum;

public enum AdFormat implements WireEnum {
  FORMAT_UNKNOWN(0),

  FORMAT_NORMAL(1),

  FORMAT_AD_MARKUP(2);

  public static final ProtoAdapter<AdFormat> ADAPTER = new AdFormatAdapter();

  private final int value;

  AdFormat(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static AdFormat fromValue(int value) {
    switch (value) {
      case 0: return FORMAT_UNKNOWN;
      case 1: return FORMAT_NORMAL;
      case 2: return FORMAT_AD_MARKUP;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }

  public static final class AdFormatAdapter extends EnumAdapter<AdFormat> {
    public AdFormatAdapter() {
      // FORMAT_UNKNOWN is given as the proto3 identity value, the constant that stands for an
      // absent field.
      super(AdFormat.class, Syntax.PROTO_3, FORMAT_UNKNOWN);
    }

    @Override
    public AdFormat fromValue(int value) {
      return AdFormat.fromValue(value);
    }
  }
}
