package com.color.solleto;

/*
 * Stand-in for com.color.solleto.ColorSolletoDevice (a nearby-share peer, older ROMs), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class ColorSolletoDevice {
}
