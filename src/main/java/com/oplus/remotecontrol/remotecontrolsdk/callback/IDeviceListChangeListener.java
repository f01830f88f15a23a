/*
 * Delivers device-list changes across a binder as three separate notifications, added, updated and
 * removed, each carrying only a list of RemoteDeviceInternal objects. The Proxy picks transaction
 * code 2002, 2003 or 2004 by method, writes the descriptor token and the list, and waits for a
 * reply that holds only a possible exception. Stub.onTransact maps the code back to the matching
 * method on the receiving side. Default ignores all three.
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

public interface IDeviceListChangeListener extends IInterface {

    /**
     * Uses -1 for a null list, and otherwise the count followed by each element behind a 1 or 0
     * marker, so an empty list sends just 0 and arrives as an empty list rather than null.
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
                // The cast requires every element to be a Parcelable; a null element is written as
                // marker 0 and read back as a null entry.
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

    abstract class Stub extends Binder implements IDeviceListChangeListener {
        public Stub() {
            attachInterface(this, "com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListChangeListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface checks and consumes the token before any list is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListChangeListener");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListChangeListener");
                return true;
            } else if (code == 2002) {
                // Codes 2002, 2003 and 2004 must stay paired with the same methods as in the
                // Proxy; swapping them would deliver an add as an update or a removal.
                onDeviceAdded(data.createTypedArrayList(RemoteDeviceInternal.CREATOR));
                reply.writeNoException();
                return true;
            } else if (code == 2003) {
                onDeviceUpdated(data.createTypedArrayList(RemoteDeviceInternal.CREATOR));
                reply.writeNoException();
                return true;
            } else if (code != 2004) {
                // Unknown codes go to Binder, which handles its own system transactions and
                // returns false for the rest.
                return super.onTransact(code, data, reply, flags);
            } else {
                onDeviceRemoved(data.createTypedArrayList(RemoteDeviceInternal.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IDeviceListChangeListener {
            /**
             * Must be assigned by whoever creates the Proxy, since no constructor sets it.
             */
            public IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * All three Proxy methods share one shape and differ only in the code they send; an
             * exception thrown by the receiver comes back through readException.
             */
            public void onDeviceUpdated(List<RemoteDeviceInternal> devices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListChangeListener");
                    ParcelListHelper.writeList(_data, devices, 0);
                    this.remote.transact(2003, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDeviceRemoved(List<RemoteDeviceInternal> devices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListChangeListener");
                    ParcelListHelper.writeList(_data, devices, 0);
                    this.remote.transact(2004, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onDeviceAdded(List<RemoteDeviceInternal> devices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.callback.IDeviceListChangeListener");
                    ParcelListHelper.writeList(_data, devices, 0);
                    this.remote.transact(2002, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Empty implementations, so a listener can be supplied without a binder; asBinder gives null.
     */
    public static class Default implements IDeviceListChangeListener {
        public void onDeviceUpdated(List<RemoteDeviceInternal> list) {
        }

        public void onDeviceRemoved(List<RemoteDeviceInternal> list) {
        }

        public void onDeviceAdded(List<RemoteDeviceInternal> list) {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    void onDeviceAdded(List<RemoteDeviceInternal> list) throws RemoteException;

    void onDeviceRemoved(List<RemoteDeviceInternal> list) throws RemoteException;

    void onDeviceUpdated(List<RemoteDeviceInternal> list) throws RemoteException;
}
