/*
 * Binder interface through which one side asks the other for a MediaSource, by requestMediaSource
 * (code 1) or syncMediaSource (code 2). Each takes a MediaSource and a boolean and returns a
 * MediaSource. The Proxy writes the argument behind a 1/0 presence marker, then the boolean as an
 * int, sends the call and decodes the reply: exception header, presence marker, then the returned
 * object. onTransact does the mirror image, so a null result on the implementing side arrives as
 * null at the caller. Default returns null from both methods.
 */
package com.oplus.cast.service.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContextDataSource extends IInterface {

    public static abstract class Stub extends Binder implements IContextDataSource {

        public static class Proxy implements IContextDataSource {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public MediaSource requestMediaSource(MediaSource mediaSource, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IContextDataSource");
                    if (mediaSource != null) {
                        data.writeInt(1);
                        mediaSource.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The boolean travels as an int, and the stub treats any non-zero value as
                    // true.
                    data.writeInt(flag ? 1 : 0);
                    // This is a two-way call, so the result can only be read after the remote has
                    // written it.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Reads the result marker only after readException, matching the order in
                    // which onTransact writes them.
                    return reply.readInt() != 0 ? MediaSource.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public MediaSource syncMediaSource(MediaSource mediaSource, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IContextDataSource");
                    if (mediaSource != null) {
                        data.writeInt(1);
                        mediaSource.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(flag ? 1 : 0);
                    // Code 2 selects syncMediaSource; the wire layout is the same as for code 1.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? MediaSource.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.oplus.cast.service.sdk.IContextDataSource");
        }

        /**
         * Null yields null; a same-process implementation is used directly; otherwise calls go
         * through a Proxy.
         */
        public static IContextDataSource asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.cast.service.sdk.IContextDataSource");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IContextDataSource)) {
                return new Proxy(iBinder);
            }
            return (IContextDataSource) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.oplus.cast.service.sdk.IContextDataSource");
                // Java evaluates arguments left to right, so the marker and MediaSource are read
                // before the boolean, the same order the Proxy wrote them.
                MediaSource requestMediaSource = requestMediaSource(data.readInt() != 0 ? MediaSource.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
                reply.writeNoException();
                if (requestMediaSource != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks this as a
                    // returned value rather than an argument.
                    requestMediaSource.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.oplus.cast.service.sdk.IContextDataSource");
                MediaSource syncMediaSource = syncMediaSource(data.readInt() != 0 ? MediaSource.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
                reply.writeNoException();
                if (syncMediaSource != null) {
                    reply.writeInt(1);
                    syncMediaSource.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                // Unknown codes go to Binder's default handling; INTERFACE_TRANSACTION returns the
                // descriptor.
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.oplus.cast.service.sdk.IContextDataSource");
                return true;
            }
        }
    }

    /**
     * Implementation that answers both requests with null.
     */
    class Default implements IContextDataSource {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public MediaSource requestMediaSource(MediaSource mediaSource, boolean flag) {
            return null;
        }

        @Override
        public MediaSource syncMediaSource(MediaSource mediaSource, boolean flag) {
            return null;
        }
    }

    MediaSource requestMediaSource(MediaSource mediaSource, boolean flag) throws RemoteException;

    MediaSource syncMediaSource(MediaSource mediaSource, boolean flag) throws RemoteException;
}
