/*
 * Binder interface that invokes a named API with a Bundle of arguments and an IApiCallback that
 * receives the result. Proxy sends the call as one-way transaction code 1. Stub.onTransact reads
 * the name, the Bundle with its null marker and the callback binder in that same order, then calls
 * invokeApi. Because the call is one-way the caller gets nothing back directly, so results must
 * travel through the callback's onResult. Default does nothing and has no binder.
 */
package com.oplus.dmp.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDMPService extends IInterface {
    void invokeApi(String str, Bundle bundle, IApiCallback iApiCallback) throws RemoteException;

    public static class Default implements IDMPService {
        @Override // com.oplus.dmp.sdk.IDMPService
        public void invokeApi(String str, Bundle bundle, IApiCallback iApiCallback) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IDMPService {
        private static final String sDescriptor = "com.oplus.dmp.sdk.IDMPService";

        public static class Proxy implements IDMPService {
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.dmp.sdk.IDMPService
            public void invokeApi(String str, Bundle bundle, IApiCallback iApiCallback) throws RemoteException {
                // Only one parcel is needed because there is no reply; it is recycled in finally
                // even if transact throws.
                Parcel data = Parcel.obtain();
                try {
                    // The token must equal sDescriptor, or enforceInterface on the receiving Stub
                    // rejects the call.
                    data.writeInterfaceToken("com.oplus.dmp.sdk.IDMPService");
                    data.writeString(str);
                    ParcelUtils.writeParcelable(data, bundle, 0);
                    // The callback travels as a binder object, so the receiving side can call back
                    // into it in this process.
                    data.writeStrongInterface(iApiCallback);
                    // one-way call, no reply parcel
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, sDescriptor);
        }

        /**
         * Returns null for a null binder and the local Stub when the binder is in this process;
         * otherwise it returns a Proxy.
         */
        public static IDMPService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(sDescriptor);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDMPService)) {
                return new Proxy(iBinder);
            }
            return (IDMPService) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
            // Call codes are checked against the descriptor before any argument is read;
            // INTERFACE_TRANSACTION is answered with the descriptor itself.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                parcel.enforceInterface(sDescriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                parcel2.writeString(sDescriptor);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, parcel, parcel2, flags);
            } else {
                // The callback binder is wrapped through IApiCallback.Stub.asInterface, so a null
                // binder yields a null callback and a remote one yields a Proxy. No
                // writeNoException follows, matching a one-way call that expects no reply.
                invokeApi(parcel.readString(), ParcelUtils.readParcelable(parcel, Bundle.CREATOR), IApiCallback.Stub.asInterface(parcel.readStrongBinder()));
                return true;
            }
        }
    }

    /**
     * Uses the same null-marker encoding as IApiCallback: int 1 then the object, or int 0 alone.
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
