/*
 * Binder callback interface through which cast-mode records are reported as added, removed or
 * updated, plus an onMirageWindowDied call carrying a string. The receiving side subclasses Stub.
 * asInterface hands callers either that local object or a Proxy that marshals each call into a
 * Parcel under a fixed transaction code. The codes are added 1, removed 2, window died 3 and
 * updated 4, and Proxy and onTransact must keep the same numbers and argument order. Default is a
 * do-nothing implementation with no binder.
 */
package com.oplus.cast.service.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICastModeFlagChangeListener extends IInterface {

    public static abstract class Stub extends Binder implements ICastModeFlagChangeListener {

        public static class Proxy implements ICastModeFlagChangeListener {
            /**
             * Binder of the remote object; every Proxy call is sent through its transact.
             */
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onCastModeFlagAdded(CastModeFlagInfo castModeFlagInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token lets enforceInterface on the receiving side reject a
                    // Parcel meant for another interface.
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                    // A 1/0 marker comes before the record so that null can cross the boundary;
                    // onTransact reads the marker before deciding whether to call CREATOR.
                    if (castModeFlagInfo != null) {
                        data.writeInt(1);
                        castModeFlagInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call that blocks until the remote returns; code
                    // 1 selects onCastModeFlagAdded in onTransact.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows on this side any exception the remote wrote in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Both Parcels come from a pool and are returned in finally, even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCastModeFlagRemoved(CastModeFlagInfo castModeFlagInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                    if (castModeFlagInfo != null) {
                        data.writeInt(1);
                        castModeFlagInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 routes to onCastModeFlagRemoved.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCastModeFlagUpdated(CastModeFlagInfo castModeFlagInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                    if (castModeFlagInfo != null) {
                        data.writeInt(1);
                        castModeFlagInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 4, not 3, routes to onCastModeFlagUpdated; 3 belongs to
                    // onMirageWindowDied.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMirageWindowDied(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                    // The name goes as a plain string with no marker, because writeString already
                    // encodes null.
                    data.writeString(name);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when
            // caller and implementation share a process.
            attachInterface(this, "com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that calls out over Binder.
         */
        public static ICastModeFlagChangeListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICastModeFlagChangeListener)) {
                return new Proxy(iBinder);
            }
            return (ICastModeFlagChangeListener) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                onCastModeFlagAdded(data.readInt() != 0 ? CastModeFlagInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                onCastModeFlagRemoved(data.readInt() != 0 ? CastModeFlagInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                onMirageWindowDied(data.readString());
                reply.writeNoException();
                return true;
            } else if (code == 4) {
                data.enforceInterface("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                onCastModeFlagUpdated(data.readInt() != 0 ? CastModeFlagInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.oplus.cast.service.sdk.ICastModeFlagChangeListener");
                return true;
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null; every callback does nothing.
     */
    class Default implements ICastModeFlagChangeListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCastModeFlagAdded(CastModeFlagInfo castModeFlagInfo) {
        }

        @Override
        public void onCastModeFlagRemoved(CastModeFlagInfo castModeFlagInfo) {
        }

        @Override
        public void onCastModeFlagUpdated(CastModeFlagInfo castModeFlagInfo) {
        }

        @Override
        public void onMirageWindowDied(String name) {
        }
    }

    void onCastModeFlagAdded(CastModeFlagInfo castModeFlagInfo) throws RemoteException;

    void onCastModeFlagRemoved(CastModeFlagInfo castModeFlagInfo) throws RemoteException;

    void onCastModeFlagUpdated(CastModeFlagInfo castModeFlagInfo) throws RemoteException;

    void onMirageWindowDied(String name) throws RemoteException;
}
