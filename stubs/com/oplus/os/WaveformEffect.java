package com.oplus.os;

/*
 * Stand-in for com.oplus.os.WaveformEffect (linear-motor haptic effect), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class WaveformEffect {
    private final int effectType;
    private final boolean asynchronous;

    WaveformEffect(int effectType, boolean asynchronous) {
        this.effectType = effectType;
        this.asynchronous = asynchronous;
    }

    public int getEffectType() {
        return effectType;
    }

    public boolean getAsynchronous() {
        return asynchronous;
    }

    public static class Builder {
        private int effectType;
        private boolean asynchronous;

        public Builder setEffectType(int effectType) {
            this.effectType = effectType;
            return this;
        }

        public Builder setAsynchronous(boolean asynchronous) {
            this.asynchronous = asynchronous;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(effectType, asynchronous);
        }
    }
}
