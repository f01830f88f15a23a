/*
 * Stand-in for the binder contract between the device's connection service (outside this program;
 * no registry serves it) and a protocol plugin service of the app. The README names it.
 */
package com.oplus.pantaconnect.plugin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The connection service sends a plugin its requests through request(): method, args, data and
 * extras in, the answer's bytes out.
 */
public interface IPluginIpcInterface extends IInterface {
    String DESCRIPTOR = "com.oplus.pantaconnect.plugin.IPluginIpcInterface";
    int TRANSACTION_REQUEST = IBinder.FIRST_CALL_TRANSACTION;

    byte[] request(String method, String args, byte[] data, Bundle bundle) throws RemoteException;

    /** The plugin's side: answers the requests that arrive on its binder. */
    abstract class Stub extends Binder implements IPluginIpcInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_REQUEST) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            byte[] result = request(data.readString(), data.readString(), data.createByteArray(),
                data.readBundle(getClass().getClassLoader()));
            reply.writeNoException();
            reply.writeByteArray(result);
            return true;
        }
    }
}
