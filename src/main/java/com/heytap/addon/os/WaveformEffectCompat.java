/*
 * Wraps a waveform effect from one of two platform WaveformEffect classes. WaveformEffectBuilder
 * creates the builder matching isAndroid11OrLater(), and withEffectType() sets the type on it and
 * returns this for chaining. build() turns it into a WaveformEffectCompat holding the matching
 * effect. The static constants are effect type values that callers pass to withEffectType().
 */
package com.heytap.addon.os;

import com.oplus.os.WaveformEffect;

import app.compat3.CompatChecks;

public class WaveformEffectCompat {

    public static int effectOne;
    public static int effectTwo;
    public static int effectZero;
    public static int effectSixtyFour;
    public static int effectFour;
    public static int effectFive;
    public static int effectSix;
    public static int effectSeven;
    public static int effectEight;
    public static int effectSixtySeven;
    public static int effectFortyNine;

    /**
     * Exactly one of effect and oppoEffect is non-null, set by whichever constructor ran.
     */
    public WaveformEffect effect;

    public com.oppo.os.WaveformEffect oppoEffect;

    static {
        // Both branches assign the same numbers, and each field name spells out its value; for
        // example, effectSixtySeven is 67.
        if (CompatChecks.isAndroid11OrLater()) {
            effectOne = 1;
            effectTwo = 2;
            effectZero = 0;
            effectSixtyFour = 64;
            effectFour = 4;
            effectFive = 5;
            effectSix = 6;
            effectSeven = 7;
            effectEight = 8;
            effectSixtySeven = 67;
            effectFortyNine = 49;
        } else {
            effectOne = 1;
            effectTwo = 2;
            effectZero = 0;
            effectSixtyFour = 64;
            effectFour = 4;
            effectFive = 5;
            effectSix = 6;
            effectSeven = 7;
            effectEight = 8;
            effectSixtySeven = 67;
            effectFortyNine = 49;
        }
    }


    public WaveformEffectCompat(WaveformEffect effect) {
        this.effect = effect;
    }

    public WaveformEffectCompat(com.oppo.os.WaveformEffect oppoEffect) {
        this.oppoEffect = oppoEffect;
    }

    public static class WaveformEffectBuilder {
        /**
         * Only the builder for the branch taken in the constructor exists; the other stays null,
         * so later calls must follow the same platform check.
         */
        public WaveformEffect.Builder effectBuilder;
        public com.oppo.os.WaveformEffect.Builder oppoEffectBuilder;

        public WaveformEffectBuilder() {
            if (CompatChecks.isAndroid11OrLater()) {
                effectBuilder = new WaveformEffect.Builder();
            } else {
                oppoEffectBuilder = new com.oppo.os.WaveformEffect.Builder();
            }
        }

        /**
         * For example, new WaveformEffectBuilder().withEffectType(effectSixtySeven).build() sets
         * type 67 on the chosen builder and wraps the built effect.
         */
        public WaveformEffectCompat build() {
            if (CompatChecks.isAndroid11OrLater()) {
                return new WaveformEffectCompat(effectBuilder.build());
            } else {
                return new WaveformEffectCompat(oppoEffectBuilder.build());
            }
        }

        public WaveformEffectBuilder withEffectType(int paramInt) {
            if (CompatChecks.isAndroid11OrLater()) {
                effectBuilder.setEffectType(paramInt);
            } else {
                oppoEffectBuilder.setEffectType(paramInt);
            }
            return this;
        }

    }
}
