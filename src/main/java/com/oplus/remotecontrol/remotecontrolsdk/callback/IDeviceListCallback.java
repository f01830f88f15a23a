/*
 * Carries a device-list notification, made of an int id and a list of RemoteDeviceInternal
 * objects, across a binder. Proxy.onDeviceList serialises it under code 6002 and waits for the
 * reply. Stub.onTransact rebuilds the list and calls the receiver's onDeviceList. Default ignores
 * the call.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteDeviceInternal;

import java.util.List;

public interface IDeviceListCallback extends IInterface {

    /**
     * Writes a list in the typed-list layout that createTypedArrayList reads back: -1 for a null
     * list, otherwise the size followed by each element with its own 1/0 presence marker; a
     * two-item list becomes 2, 1, fields, 1, fields.
     */
    abstract class ParcelListHelper {
        public static void writeList(Parcel parcel, List list, int flags) {
            writeListItems(parcel, list, flags);
        }

        public static void writeListItems(Parcel parcel, List list, int flags) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int N = list.size();
            parcel.writeInt(N);
            for (int i = 0; i < N; i++) {
                writeParcelable(parcel, (Parcelable) list.get(i), flags);
            }
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements IDeviceListCallback {
        public Stub() {
            attachInterface(this, "com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListCallback");
                return true;
            } else if (code != 6002) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // The id is read before the list because the Proxy wrote it first; a -1 count
                // arrives as a null list.
                onDeviceList(data.readInt(), data.createTypedArrayList(RemoteDeviceInternal.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IDeviceListCallback {
            /**
             * No constructor assigns this, so whoever creates the Proxy must set remote before
             * onDeviceList or asBinder is used.
             */
            public IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public void onDeviceList(int id, List<RemoteDeviceInternal> devices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListCallback");
                    _data.writeInt(id);
                    ParcelListHelper.writeList(_data, devices, 0);
                    this.remote.transact(6002, _data, _reply, 0);
                    // Surfaces an exception the receiving side wrote into the reply; no other
                    // reply data is expected.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Accepts and drops every notification and has no binder behind it.
     */
    public static class Default implements IDeviceListCallback {
        public void onDeviceList(int id, List<RemoteDeviceInternal> list) {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    void onDeviceList(int i, List<RemoteDeviceInternal> list) throws RemoteException;
}
