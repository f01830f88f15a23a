package com.oplus.compat.app;

/*
 * Stand-in for the vendor compat SDK's activity-manager helper (its minified name a_2 kept as the code calls it), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.res.Configuration;
import android.content.res.Resources;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

public class a_2 {
    /** The system configuration. */
    public static Configuration a() throws UnSupportedApiVersionException {
        return new Configuration(Resources.getSystem().getConfiguration());
    }
}
