package com.heytap.addon.os;

/*
 * Stand-in for the linear-motor vibrator (never handed out: a plain phone has no such service) of the phone maker's add-on SDK (minified name kept as the code calls it). It
 * answers as a phone without the feature would, so the callers' fallbacks run.
 */
public class LinearmotorVibrator {
    public void vibrate(WaveformEffect effect) {
    }
}
