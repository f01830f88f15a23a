package com.oplus.app;

/*
 * Stand-in for com.oplus.app.IOplusAppStartController (app start monitor callback), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusAppStartController extends IInterface {
    void appStartMonitor(String packageName, String appName, String appType, String action, String stack);

    void preventStartMonitor(String packageName, String appName, String appType, String action, String stack);

    void notifyPreventIndulge(String packageName);

    abstract class Stub extends android.os.Binder implements IOplusAppStartController {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
