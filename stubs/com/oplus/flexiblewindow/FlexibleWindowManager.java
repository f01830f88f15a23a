package com.oplus.flexiblewindow;

/*
 * Stand-in for com.oplus.flexiblewindow.FlexibleWindowManager (floating activity windows), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.os.Bundle;

/** No flexible windows: nothing suits one, and options go out as they are. */
public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public static boolean isFlexibleActivitySuitable(Configuration configuration) {
        return false;
    }

    /** -1: the activity is not in a flexible window. */
    public int getFlexibleWindowState(Activity activity) {
        return -1;
    }

    public Bundle setExtraBundle(ActivityOptions options, Bundle extra) {
        Bundle bundle = options.toBundle();
        if (extra != null) {
            bundle.putAll(extra);
        }
        return bundle;
    }
}
