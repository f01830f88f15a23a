package com.oplus.oshare;

/*
 * Stand-in for com.oplus.oshare.OplusOshareDevice (a nearby-share peer), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class OplusOshareDevice {
}
