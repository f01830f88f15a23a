/*
 * Lists the kinds of ad markup with their wire numbers; the nested adapter turns decoded varints
 * into constants through fromValue, and AdmData reads and writes its type field through it.
 */
package com.heytap.ad.show.gateway.overseas;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireEnum;

public enum AdmType implements WireEnum {
  ADM_UNKNOWN(0),

  ADM_FACEBOOK(1),

  ADM_VAST_VIDEO(2);

  public static final ProtoAdapter<AdmType> ADAPTER = new AdmTypeAdapter();

  private final int value;

  AdmType(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static AdmType fromValue(int value) {
    // A number outside 0 to 2 gives null, which the adapter reports as an unknown constant.
    switch (value) {
      case 0: return ADM_UNKNOWN;
      case 1: return ADM_FACEBOOK;
      case 2: return ADM_VAST_VIDEO;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }

  public static final class AdmTypeAdapter extends EnumAdapter<AdmType> {
    public AdmTypeAdapter() {
      // ADM_UNKNOWN is the proto3 default, which AdmData leaves out when encoding.
      super(AdmType.class, Syntax.PROTO_3, ADM_UNKNOWN);
    }

    @Override
    public AdmType fromValue(int value) {
      return AdmType.fromValue(value);
    }
  }
}
