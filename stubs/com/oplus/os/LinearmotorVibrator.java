package com.oplus.os;

/*
 * Stand-in for com.oplus.os.LinearmotorVibrator (the "linearmotor" system service), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
/** A plain phone has no "linearmotor" service, so getSystemService never hands one out. */
public class LinearmotorVibrator {
    public void vibrate(WaveformEffect effect) {
    }
}
