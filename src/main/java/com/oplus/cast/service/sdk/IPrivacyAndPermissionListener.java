/*
 * Delivers privacy and permission outcomes over binder: the Proxy sends each of seven
 * notifications as a numbered synchronous transaction, and the Stub's onTransact decodes it and
 * calls the method of the same name on a subclass. Codes 1 to 3 carry only the interface token;
 * codes 4 to 7 add a string list written with writeStringList and rebuilt with
 * createStringArrayList, so the Proxy's send must be told whether to write one. Default does
 * nothing for any callback.
 */
package com.oplus.cast.service.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each callback is a separate synchronous transaction; four carry a string list and three carry
 * nothing beyond the token.
 */
public interface IPrivacyAndPermissionListener extends IInterface {

    /**
     * The receiving side subclasses this; the cast service's registerPrivacyListener and
     * unregisterPrivacyListener receive it as a binder through cases 55 and 54.
     */
    public static abstract class Stub extends Binder implements IPrivacyAndPermissionListener {

        public static class Proxy implements IPrivacyAndPermissionListener {
            /**
             * The listener's binder, used by send for every callback.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            // Sends the call with the string list (when the method takes one) and waits for the reply.
            private void send(int code, List list, boolean withList) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block whether or
                // not the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                    // With withList false nothing follows the token; that differs from passing a
                    // null list with true, where writeStringList writes a -1 count and the Stub
                    // rebuilds null.
                    if (withList) {
                        data.writeStringList(list);
                    }
                    // Flags 0 make this synchronous: the sender waits until the listener's
                    // onTransact returns.
                    this.mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the listener side wrote instead of writeNoException;
                    // nothing else is read from the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPrivacyAgreed() throws RemoteException {
                // Codes 1 to 3 send only the token, matching the cases that read nothing more.
                send(1, null, false);
            }

            @Override
            public void onPrivacyRejected() throws RemoteException {
                send(2, null, false);
            }

            @Override
            public void onPermissionsGranted() throws RemoteException {
                send(3, null, false);
            }

            @Override
            public void onPermissionsDenied(List list) throws RemoteException {
                // Codes 4 to 7 carry the list, which the matching case rebuilds with
                // createStringArrayList.
                send(4, list, true);
            }

            @Override
            public void onPermissionsRequested(List list) throws RemoteException {
                send(5, list, true);
            }

            @Override
            public void onPermissionsRevoked(List list) throws RemoteException {
                send(6, list, true);
            }

            @Override
            public void onPrivacyItemsChanged(List list) throws RemoteException {
                send(7, list, true);
            }
        }

        public Stub() {
            // Registers this object under the descriptor so asInterface finds it when the binder
            // lives in this process.
            attachInterface(this, "com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
        }

        public static IPrivacyAndPermissionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Use the local object directly when the binder lives in this process
            IInterface localInterface = binder.queryLocalInterface("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
            if (localInterface != null && localInterface instanceof IPrivacyAndPermissionListener) {
                return (IPrivacyAndPermissionListener) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION, answered with the descriptor
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        data.enforceInterface("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                        onPrivacyAgreed();
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                        onPrivacyRejected();
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                        onPermissionsGranted();
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                        // A -1 count from a null list gives null here.
                        onPermissionsDenied(data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                        onPermissionsRequested(data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                        onPermissionsRevoked(data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                        onPrivacyItemsChanged(data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes other than 1 to 7 go to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // The descriptor is written without an exception header, unlike the numbered
                // codes.
                reply.writeString("com.oplus.cast.service.sdk.IPrivacyAndPermissionListener");
                return true;
            }
        }
    }

    /**
     * Ignores every callback, and asBinder returns null.
     */
    class Default implements IPrivacyAndPermissionListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onPermissionsDenied(List list) {
        }

        @Override
        public void onPermissionsGranted() {
        }

        @Override
        public void onPermissionsRequested(List list) {
        }

        @Override
        public void onPermissionsRevoked(List list) {
        }

        @Override
        public void onPrivacyAgreed() {
        }

        @Override
        public void onPrivacyItemsChanged(List list) {
        }

        @Override
        public void onPrivacyRejected() {
        }
    }

    /**
     * The callbacks are declared after the nested classes; Stub's Proxy and Default implement all
     * seven.
     */
    void onPermissionsDenied(List list) throws RemoteException;

    void onPermissionsGranted() throws RemoteException;

    void onPermissionsRequested(List list) throws RemoteException;

    void onPermissionsRevoked(List list) throws RemoteException;

    void onPrivacyAgreed() throws RemoteException;

    void onPrivacyItemsChanged(List list) throws RemoteException;

    void onPrivacyRejected() throws RemoteException;
}
