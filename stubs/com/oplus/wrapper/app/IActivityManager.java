package com.oplus.wrapper.app;

/*
 * Stand-in for com.oplus.wrapper.app.IActivityManager (public wrapper of the hidden activity manager binder), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;

public interface IActivityManager {
    Configuration getConfiguration() throws RemoteException;

    abstract class Stub implements IActivityManager {
        /** Hands back this process's view of the system configuration. */
        public static IActivityManager asInterface(IBinder binder) {
            return () -> new Configuration(Resources.getSystem().getConfiguration());
        }
    }
}
