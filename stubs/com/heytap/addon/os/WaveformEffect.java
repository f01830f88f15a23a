package com.heytap.addon.os;

/*
 * Stand-in for the haptic effect of the phone maker's add-on SDK (minified name kept as the code calls it). It
 * answers as a phone without the feature would, so the callers' fallbacks run.
 */
public class WaveformEffect {
    private final int effectType;

    WaveformEffect(int effectType) {
        this.effectType = effectType;
    }

    public int getEffectType() {
        return effectType;
    }

    /** The builder: b sets the effect type, a builds. */
    public static class b_2 {
        private int effectType;

        public b_2 b(int effectType) {
            this.effectType = effectType;
            return this;
        }

        public WaveformEffect a() {
            return new WaveformEffect(effectType);
        }
    }
}
