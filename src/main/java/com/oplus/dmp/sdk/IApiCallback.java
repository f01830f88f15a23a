/*
 * Binder interface that delivers a result across processes: an int code, a string and an optional
 * Bundle. A service extends Stub and implements onResult. asInterface gives callers either that
 * local object or a Proxy that marshals the call into transaction code 1. Proxy.onResult and
 * Stub.onTransact must write and read the arguments in the same order: code, then string, then the
 * Bundle with its null marker. Default is a no-op implementation with no binder.
 */
package com.oplus.dmp.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IApiCallback extends IInterface {
    void onResult(int code, String str, Bundle bundle) throws RemoteException;

    public static class Default implements IApiCallback {
        @Override // com.oplus.dmp.sdk.IApiCallback
        public void onResult(int code, String str, Bundle bundle) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IApiCallback {
        private static final String DESCRIPTOR = "com.oplus.dmp.sdk.IApiCallback";

        public static class Proxy implements IApiCallback {
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.dmp.sdk.IApiCallback
            public void onResult(int code, String str, Bundle bundle) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(str);
                    ParcelUtils.writeParcelable(data, bundle, 0);
                    // Flags 0 make this a blocking call. readException then rethrows any exception
                    // the Stub side reported; otherwise it returns once the remote onResult has
                    // finished.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local Stub when the binder is in this process and
         * matches the descriptor. Otherwise it returns a Proxy.
         */
        public static IApiCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IApiCallback)) {
                return new Proxy(iBinder);
            }
            return (IApiCallback) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
            // Call-range codes must carry the descriptor token that Proxy writes, so a mismatched
            // caller is rejected before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, parcel, parcel2, flags);
            } else {
                // Arguments are read in the order Proxy wrote them; writeNoException lets the
                // caller's readException return normally.
                onResult(parcel.readInt(), parcel.readString(), ParcelUtils.readParcelable(parcel, Bundle.CREATOR));
                parcel2.writeNoException();
                return true;
            }
        }
    }

    /**
     * A nullable value is encoded as an int flag: 1 followed by the object, or 0 alone. The reader
     * decodes the object only when the flag is nonzero.
     */
    public static abstract class ParcelUtils {
        public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            return readNullableParcelable(parcel, creator);
        }

        public static <T extends Parcelable> void writeParcelable(Parcel parcel, T t, int flags) {
            writeNullableParcelable(parcel, t, flags);
        }

        public static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        public static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T t, int flags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
