// Stand-in for the ad SDK core's test-environment switch (the SDK core is not in the tree): keeps the
// chosen environment type in the app's preferences; 0 until one is chosen.
package com.ixtavio.overseas.ad.strategy.api;

import android.content.Context;

public final class TestEnvManager {
    private static final String PREFS = "ovas_test_env";
    private static final String KEY_ENV_TYPE = "env_type";

    private TestEnvManager() {
    }

    public static int getEnvType(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_ENV_TYPE, 0);
    }

    public static void setEnvType(Context context, int envType) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_ENV_TYPE, envType).apply();
    }
}
