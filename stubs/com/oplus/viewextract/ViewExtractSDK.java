package com.oplus.viewextract;

/*
 * Stand-in for com.oplus.viewextract.ViewExtractSDK (reads text from other apps' views), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
public class ViewExtractSDK {
}
