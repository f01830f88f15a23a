package com.oplus.exsystemservice.removableapp.aidl;

/*
 * Stand-in for com.oplus.exsystemservice.removableapp.aidl.IRemovableAppClient (restore result callback), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemovableAppClient extends IInterface {
    void onEventReceived(int eventCode, String extras, Intent intent);

    abstract class Stub extends android.os.Binder implements IRemovableAppClient {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
