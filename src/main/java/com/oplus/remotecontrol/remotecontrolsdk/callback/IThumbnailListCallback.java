/*
 * Carries a list of ThumbnailResult objects across a Binder call with transaction code 7002. Proxy
 * writes the interface token and the list, then transacts on its remote binder. Stub.onTransact
 * checks the token, rebuilds the list with createTypedArrayList and passes it to
 * onThumbnailsReady. ThumbnailListParcelHelper writes the layout that createTypedArrayList reads
 * back, and Default does nothing.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.remotecontrol.remotecontrolsdk.bean.ThumbnailResult;

import java.util.List;

public interface IThumbnailListCallback extends IInterface {
    public void onThumbnailsReady(List<ThumbnailResult> list) throws RemoteException;

    public static abstract class ThumbnailListParcelHelper {
        public static void writeList(Parcel parcel, List<ThumbnailResult> list, int i) {
            writeTypedList(parcel, list, i);
        }

        /**
         * Writes -1 for a null list, which createTypedArrayList reads back as null. Otherwise it
         * writes the size and then each element through writeNullableParcelable. For example, a
         * list [a, null] becomes 2, 1, a's fields, 0.
         */
        public static void writeTypedList(Parcel parcel, List<ThumbnailResult> list, int i) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int size = list.size();
            parcel.writeInt(size);
            for (int i2 = 0; i2 < size; i2++) {
                writeNullableParcelable(parcel, (Parcelable) list.get(i2), i);
            }
        }

        /**
         * The leading int lets the reader tell a null slot from a present one: 1 comes before the
         * element's own fields, while 0 stands alone.
         */
        public static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int i) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }
    }

    public static abstract class Stub extends Binder implements IThumbnailListCallback {
        private static final String DESCRIPTOR = "com.oplus.remotecontrol.remotecontrolsdk.callback.IThumbnailListCallback";
        static final int TRANSACTION_onThumbnailsReady = 7002;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Any code in the call range must start with the matching interface token, or
         * enforceInterface throws. Codes other than INTERFACE_TRANSACTION and 7002 fall through to
         * Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_onThumbnailsReady) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onThumbnailsReady(data.createTypedArrayList(ThumbnailResult.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Client side. It has no constructor taking the binder, so remote must be assigned before
         * onThumbnailsReady is called.
         */
        public static class Proxy implements IThumbnailListCallback {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onThumbnailsReady(List<ThumbnailResult> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    ThumbnailListParcelHelper.writeList(data, list, 0);
                    // Flags 0 makes the call synchronous, so reply holds the outcome.
                    // readException rethrows any exception the Stub side reported.
                    this.remote.transact(TRANSACTION_onThumbnailsReady, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IThumbnailListCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onThumbnailsReady(List<ThumbnailResult> list) {
        }
    }
}
