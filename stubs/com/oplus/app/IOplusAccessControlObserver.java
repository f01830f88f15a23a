package com.oplus.app;

/*
 * Stand-in for com.oplus.app.IOplusAccessControlObserver (app lock change callback), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusAccessControlObserver extends IInterface {
    void onEncryptEnableChange(boolean enabled);

    void onEncryptStateChange(OplusAccessControlInfo info);

    void onHideEnableChange(boolean enabled);

    void onHideStateChange(OplusAccessControlInfo info);

    abstract class Stub extends android.os.Binder implements IOplusAccessControlObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
