/*
 * Hands the given context to two setup calls, one after the other.
 */
package app.bootstrap;

import android.content.Context;

public abstract class HeytapInitializer {
    public static void initHeytap(Context context) {
        com.heytap.epona.c_2.i(context);
        com.oplus.epona.a_2.a(context);
    }
}
