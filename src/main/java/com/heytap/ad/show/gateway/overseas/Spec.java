/*
 * Proto3 enum of ad creative specs, each constant tied to the integer it takes on the wire.
 * getValue gives that number for encoding, and the static fromValue maps a number back to its
 * constant. SpecAdapter connects both to Wire's enum encoding, with SPEC_UNKNOWN as the default.
 */
package com.heytap.ad.show.gateway.overseas;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireEnum;

/**
 * 素材规格
 */
public enum Spec implements WireEnum {

    /**
     * Value 0 is the proto3 default, and SpecAdapter passes this constant as its identity value.
     */
    SPEC_UNKNOWN(0),

    SPEC_64X64_IMAGE(1),

    SPEC_320X50_IMAGE(2),

    SPEC_320X50_VIDEO(3),

    SPEC_320X100_IMAGE(4),

    SPEC_320X100_VIDEO(5),

    SPEC_300X250_IMAGE(6),

    SPEC_300X250_VIDEO(7),

    SPEC_1200X628_IMAGE(8),

    SPEC_1200X628_VIDEO(9),

    SPEC_720X1280_IMAGE(10),

    SPEC_720X1280_VIDEO(11),

    SPEC_1080X2400_IMAGE(12),

    SPEC_1080X2400_VIDEO(13),

    SPEC_FULLSCREEN_IMAGE(14),

    SPEC_FULLSCREEN_VIDEO(15);

    public static final ProtoAdapter<Spec> ADAPTER = new SpecAdapter();

    private final int value;

    Spec(int value) {
        this.value = value;
    }

    /**
     * Return the constant for {@code value} or null.
     */
    public static Spec fromValue(int value) {
        // Each case must match the number passed to that constant's constructor. A number outside
        // 0 to 15, such as 16, returns null, which the adapter's decode treats as an unknown
        // constant rather than a Spec.
        switch (value) {
            case 0: return SPEC_UNKNOWN;
            case 1: return SPEC_64X64_IMAGE;
            case 2: return SPEC_320X50_IMAGE;
            case 3: return SPEC_320X50_VIDEO;
            case 4: return SPEC_320X100_IMAGE;
            case 5: return SPEC_320X100_VIDEO;
            case 6: return SPEC_300X250_IMAGE;
            case 7: return SPEC_300X250_VIDEO;
            case 8: return SPEC_1200X628_IMAGE;
            case 9: return SPEC_1200X628_VIDEO;
            case 10: return SPEC_720X1280_IMAGE;
            case 11: return SPEC_720X1280_VIDEO;
            case 12: return SPEC_1080X2400_IMAGE;
            case 13: return SPEC_1080X2400_VIDEO;
            case 14: return SPEC_FULLSCREEN_IMAGE;
            case 15: return SPEC_FULLSCREEN_VIDEO;
            default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

    public static final class SpecAdapter extends EnumAdapter<Spec> {
        public SpecAdapter() {
            super(Spec.class, Syntax.PROTO_3, SPEC_UNKNOWN);
        }

        @Override
        public Spec fromValue(int value) {
            return Spec.fromValue(value);
        }
    }
}
