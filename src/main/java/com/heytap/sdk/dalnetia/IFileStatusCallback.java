/*
 * Binder callback that a client supplies as a Stub subclass; IDalneTia.Stub turns the received
 * binder back into this interface through asInterface. Incoming calls are unpacked in onTransact
 * and dispatched to onFileStatusChanged or onError. Proxy only wraps a remote binder, and Default
 * ignores both calls.
 */
package com.heytap.sdk.dalnetia;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Result channel for IDalneTia.checkFileStatus. Code 1 delivers a FileMd5StatusParams list; code
 * 2 delivers an error message.
 */
public interface IFileStatusCallback extends IInterface {
    public static abstract class Stub extends Binder implements IFileStatusCallback {

        public static class Proxy implements IFileStatusCallback {
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // Callbacks are only received through Stub, never sent through this proxy.
            @Override
            public void onError(String message) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void onFileStatusChanged(List statusList) {
                throw new UnsupportedOperationException();
            }
        }

        public Stub() {
            attachInterface(this, "com.heytap.sdk.dalnetia.IFileStatusCallback");
        }

        /**
         * A null binder gives null; a same-process Stub is returned as is, and any other binder is
         * wrapped in a Proxy whose calls throw.
         */
        public static IFileStatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.heytap.sdk.dalnetia.IFileStatusCallback");
            if (localInterface == null || !(localInterface instanceof IFileStatusCallback)) {
                return new Proxy(binder);
            }
            return (IFileStatusCallback) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Checks INTERFACE_TRANSACTION first, then code 2 for onError, then code 1; any other code
         * goes to Binder's default handling. Both handled codes enforce the descriptor before
         * reading.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.heytap.sdk.dalnetia.IFileStatusCallback");
                return true;
            } else if (code != 1) {
                if (code != 2) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface("com.heytap.sdk.dalnetia.IFileStatusCallback");
                onError(data.readString());
                reply.writeNoException();
                return true;
            } else {
                data.enforceInterface("com.heytap.sdk.dalnetia.IFileStatusCallback");
                // Rebuilds each entry with FileMd5StatusParams.CREATOR, so the sender must write a
                // typed list of that class in its Uri, md5, status layout.
                onFileStatusChanged(data.createTypedArrayList(FileMd5StatusParams.CREATOR));
                reply.writeNoException();
                return true;
            }
        }
    }

    /**
     * Inert implementation: both callbacks do nothing and asBinder returns null.
     */
    public static class Default implements IFileStatusCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onError(String message) {
        }

        @Override
        public void onFileStatusChanged(List statusList) {
        }
    }

    void onError(String message);

    /**
     * The list is raw; entries delivered through Stub are FileMd5StatusParams.
     */
    void onFileStatusChanged(List statusList);
}
