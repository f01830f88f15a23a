/*
 * Exposes two flags: FEATURE_ENABLED, fixed at true, and DEBUG_ENABLED, settled once when the
 * class loads from device capability checks.
 */
package com.velvatra.common.utils;

import app.compat2.FeatureCompat;

public final class DfmUtil {
    public static final boolean DEBUG_ENABLED;
    public static final boolean FEATURE_ENABLED = true;
    public static final DfmUtil INSTANCE = new DfmUtil();

    public static final boolean isFeatureEnabled() {
        return FEATURE_ENABLED;
    }

    public final boolean isDebugEnabled() {
        return DEBUG_ENABLED;
    }

    static  {
        boolean z = false;
        // DEBUG_ENABLED is true when hasEse2 holds. Otherwise it is true only when both the
        // FileManagerUtils check and hasNfcEse hold.
        if (!FeatureCompat.hasEse2()) {
            if (FileManagerUtils.isRealme() && FeatureCompat.hasNfcEse()) {
                z = true;
            }
        } else {
            z = true;
        }
        DEBUG_ENABLED = z;
    }
}
