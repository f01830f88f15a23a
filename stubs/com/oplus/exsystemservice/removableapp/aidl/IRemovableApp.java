package com.oplus.exsystemservice.removableapp.aidl;

/*
 * Stand-in for com.oplus.exsystemservice.removableapp.aidl.IRemovableApp (the removable-app restore service), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The service is absent on a plain phone, so binding to it never connects. */
public interface IRemovableApp extends IInterface {
    void requestEvsaTix(String packageName, IRemovableAppClient client, Bundle extras) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IRemovableApp {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IRemovableApp asInterface(IBinder binder) {
            return binder instanceof IRemovableApp ? (IRemovableApp) binder : null;
        }
    }
}
