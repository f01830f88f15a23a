/*
 * Binder callback interface that reports the outcome of a permission request as one of three calls
 * without arguments: granted (code 1), denied (code 2) or timed out (code 3). Proxy sends each
 * through a shared helper that writes only the interface token; Stub.onTransact checks that token
 * and dispatches by code. Default does nothing for all three.
 */
package com.oplus.cast.service.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHeyCastPermissionResultListener extends IInterface {

    public static abstract class Stub extends Binder implements IHeyCastPermissionResultListener {

        public static class Proxy implements IHeyCastPermissionResultListener {
            /**
             * Remote binder used by transactEmpty.
             */
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // Sends a call without arguments under the given transaction code.
            private void transactEmpty(int code) throws RemoteException {
                // The Parcels are pooled, and both are recycled in finally, even when the remote
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token is the whole payload; enforceInterface on the receiving side
                    // rejects a Parcel written for another interface.
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IHeyCastPermissionResultListener");
                    this.remote.transact(code, data, reply, 0);
                    // Brings a remote exception back to this caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPermissionGranted() throws RemoteException {
                // Code 1 is onPermissionGranted.
                transactEmpty(1);
            }

            @Override
            public void onPermissionDenied() throws RemoteException {
                // Code 2 is onPermissionDenied.
                transactEmpty(2);
            }

            @Override
            public void onPermissionTimeout() throws RemoteException {
                // Code 3 is onPermissionTimeout.
                transactEmpty(3);
            }
        }

        public Stub() {
            // Registering under the descriptor lets asInterface return this object without a Proxy
            // inside one process.
            attachInterface(this, "com.oplus.cast.service.sdk.IHeyCastPermissionResultListener");
        }

        /**
         * Null gives null; a local implementation is returned directly; any other binder is
         * wrapped in a Proxy.
         */
        public static IHeyCastPermissionResultListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.cast.service.sdk.IHeyCastPermissionResultListener");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IHeyCastPermissionResultListener)) {
                return new Proxy(iBinder);
            }
            return (IHeyCastPermissionResultListener) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastPermissionResultListener");
                onPermissionGranted();
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastPermissionResultListener");
                onPermissionDenied();
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastPermissionResultListener");
                onPermissionTimeout();
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.oplus.cast.service.sdk.IHeyCastPermissionResultListener");
                return true;
            }
        }
    }

    /**
     * Fallback with no binder whose three callbacks do nothing.
     */
    class Default implements IHeyCastPermissionResultListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onPermissionDenied() {
        }

        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionTimeout() {
        }
    }

    void onPermissionDenied() throws RemoteException;

    void onPermissionGranted() throws RemoteException;

    void onPermissionTimeout() throws RemoteException;
}
