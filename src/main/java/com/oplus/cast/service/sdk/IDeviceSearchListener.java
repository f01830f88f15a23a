/*
 * Binder callback interface with one call, onDevicesFound (code 1), that delivers an int status
 * and a list of DeviceInfo records. The Proxy writes the status and then the list with
 * writeTypedList. onTransact reads them in the same order and rebuilds the list as an ArrayList of
 * DeviceInfo through DeviceInfo.CREATOR. Default ignores the call.
 */
package com.oplus.cast.service.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDeviceSearchListener extends IInterface {

    public static abstract class Stub extends Binder implements IDeviceSearchListener {

        public static class Proxy implements IDeviceSearchListener {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onDevicesFound(int status, List devices) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IDeviceSearchListener");
                    data.writeInt(status);
                    // writeTypedList records the element count and then each element; a null list
                    // is written as a count of -1.
                    data.writeTypedList(devices);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.oplus.cast.service.sdk.IDeviceSearchListener");
        }

        /**
         * Returns null, the local object or a Proxy, depending on whether the binder is null or
         * lives in this process.
         */
        public static IDeviceSearchListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.cast.service.sdk.IDeviceSearchListener");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDeviceSearchListener)) {
                return new Proxy(iBinder);
            }
            return (IDeviceSearchListener) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.oplus.cast.service.sdk.IDeviceSearchListener");
                // Status is read first because Java evaluates arguments left to right.
                // createTypedArrayList returns null when the sender passed a null list, so
                // implementations may receive null.
                onDevicesFound(data.readInt(), data.createTypedArrayList(DeviceInfo.CREATOR));
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.oplus.cast.service.sdk.IDeviceSearchListener");
                return true;
            }
        }
    }

    class Default implements IDeviceSearchListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onDevicesFound(int status, List devices) {
        }
    }

    void onDevicesFound(int status, List devices) throws RemoteException;
}
