package com.oplus.app;

/*
 * Stand-in for com.oplus.app.IOplusProtectConnection (callback of the background-freeze service), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusProtectConnection extends IInterface {
    void onSuccess();

    void onError(int errorCode);

    void onTimeout();

    abstract class Stub extends android.os.Binder implements IOplusProtectConnection {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
