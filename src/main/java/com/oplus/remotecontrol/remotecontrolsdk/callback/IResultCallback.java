/*
 * Delivers a result, made of an app id, an sn and an optional Bundle, to a receiver across a
 * binder, then copies the Bundle back so changes the receiver makes appear in the caller's Bundle.
 * Proxy.onResult sends the three values under code 4002 and then reloads the caller's Bundle from
 * the reply. Stub.onTransact reads them, calls onResult and writes the same Bundle back.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultCallback extends IInterface {

    /**
     * Wraps a nullable Parcelable in a 1/0 presence marker, so null and non-null Bundles share one
     * layout.
     */
    abstract class ParcelHelper {
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableValue(parcel, creator);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeParcelableValue(parcel, parcelable, flags);
        }

        public static Object readParcelableValue(Parcel parcel, Parcelable.Creator creator) {
            Object createFromParcel = parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
            return createFromParcel;
        }

        public static void writeParcelableValue(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements IResultCallback {
        public Stub() {
            attachInterface(this, "com.oplus.remotecontrol.remotecontrolsdk.callback.IResultCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.remotecontrol.remotecontrolsdk.callback.IResultCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.remotecontrol.remotecontrolsdk.callback.IResultCallback");
                return true;
            } else if (code != 4002) {
                return super.onTransact(code, data, reply, flags);
            } else {
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                // A marker of 0 gives null here, and the receiver's onResult then gets a null
                // Bundle.
                Bundle _arg2 = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                onResult(_arg0, _arg1, _arg2);
                reply.writeNoException();
                // The same Bundle object is written back with the return-value flag, so changes
                // onResult made to it travel to the caller; a null argument goes back as marker 0.
                ParcelHelper.writeParcelable(reply, _arg2, 1);
                return true;
            }
        }

        public static class Proxy implements IResultCallback {
            /**
             * Must be assigned by the creator, since no constructor sets it.
             */
            public IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public void onResult(String appId, String sn, Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.callback.IResultCallback");
                    _data.writeString(appId);
                    _data.writeString(sn);
                    ParcelHelper.writeParcelable(_data, result, 0);
                    this.remote.transact(4002, _data, _reply, 0);
                    _reply.readException();
                    // Only a nonzero marker reloads result, so a caller passing null gets marker 0
                    // back and readFromParcel is never called on it.
                    if (_reply.readInt() != 0) {
                        result.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Ignores every result and leaves the Bundle unchanged.
     */
    public static class Default implements IResultCallback {
        public IBinder asBinder() {
            return null;
        }

        public void onResult(String appId, String sn, Bundle result) {
        }
    }

    void onResult(String str, String str2, Bundle bundle) throws RemoteException;
}
