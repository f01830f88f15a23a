package app.sdk;

import android.content.Context;

/**
 * Holds the application context that the connection SDK is started with, for its parts that read
 * settings later (the log switch).
 */
public final class SdkInitializer {
    private static volatile Context context;

    private SdkInitializer() {
    }

    /** Keeps the application context of the given one; a null context is ignored. */
    public static void initialize(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /** The context given to initialize, or null before it ran. */
    public static Context getContext() {
        return context;
    }
}
