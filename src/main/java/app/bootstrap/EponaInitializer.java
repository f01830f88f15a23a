/*
 * Runs platform setup in a fixed order: initEpona delegates to HeytapInitializer, and initAll then
 * makes one further setup call.
 */
package app.bootstrap;

import android.content.Context;

public abstract class EponaInitializer {
    public static void initEpona(Context context) {
        HeytapInitializer.initHeytap(context);
    }

    public static void initAll(Context context) {
        initEpona(context);
        com.oplus.epona.d_2.n(context);
    }
}
