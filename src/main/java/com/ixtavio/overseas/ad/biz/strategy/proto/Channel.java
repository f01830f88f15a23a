/*
 * Lists channel constants, each tied to a fixed number used on the wire, plus a lookup from number
 * to constant that the nested enum adapter relies on when decoding.
 */
package com.ixtavio.overseas.ad.biz.strategy.proto;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireEnum;

public enum Channel implements WireEnum {
  UNKNOWN(0),

  GOOGLE(1),

  FACEBOOK(2),

  KIKA(3),

  APP_STORE(4),

  ADSERVER(5),

  VUNGLE(6),

  PANGLE(7),

  MYTARGET(8),

  APPLOVIN(9),

  BRANDSDK(10);

  public static final ProtoAdapter<Channel> ADAPTER = new ProtoAdapter_Channel();

  private final int value;

  Channel(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * Maps a wire number back to its constant and returns null for anything outside 0 to 10, for
   * example 11. A new constant needs its own case here.
   */
  public static Channel fromValue(int value) {
    switch (value) {
      case 0: return UNKNOWN;
      case 1: return GOOGLE;
      case 2: return FACEBOOK;
      case 3: return KIKA;
      case 4: return APP_STORE;
      case 5: return ADSERVER;
      case 6: return VUNGLE;
      case 7: return PANGLE;
      case 8: return MYTARGET;
      case 9: return APPLOVIN;
      case 10: return BRANDSDK;
      default: return null;
    }
  }

  public static final class ProtoAdapter_Channel extends EnumAdapter<Channel> {
    public ProtoAdapter_Channel() {
      // UNKNOWN, number 0, is passed as the identity value for this proto2 enum.
      super(Channel.class, Syntax.PROTO_2, Channel.UNKNOWN);
    }

    @Override
    public Channel fromValue(int value) {
      return Channel.fromValue(value);
    }
  }
}
