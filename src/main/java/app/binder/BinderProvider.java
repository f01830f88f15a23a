/*
 * Declares one lookup that returns an IBinder for a given service name.
 */
package app.binder;

import android.os.IBinder;

public interface BinderProvider {
    android.os.IBinder getService(String name);
}
