package com.oplus.coreapp.appfeature;

/*
 * Stand-in for the app-feature table's reader of the phone maker's add-on SDK (minified name kept as the code calls it). It
 * answers as a phone without the feature would, so the callers' fallbacks run.
 */
import android.content.ContentResolver;

/** No app feature is listed. */
public class a_2 {
    public static boolean d(ContentResolver resolver, String key) {
        return false;
    }

    public static boolean b(ContentResolver resolver, String key, boolean def) {
        return def;
    }
}
