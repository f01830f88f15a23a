/*
 * Keeps one process-wide Context: setContext stores only the first non-null value, and getContext
 * returns null until then.
 */
package app.stats;

import android.content.Context;

public abstract class AppContext {
  public static Context context;

  public static void setContext(Context ctx) {
    if (context != null) {
      return;
    }

    context = ctx;
  }

  public static Context getContext() {
    return context;
  }
}
