/*
 * Client-side proxy that sends registerCallback across an IBinder.
 */
package com.velvatra.thumbnail;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class OfficeAidlProxy implements OfficeAidlInterface {
    public final IBinder remote;

    public OfficeAidlProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final boolean registerCallback(OfficeCallbackAidlInterface officeCallbackAidlInterface) throws RemoteException {
        boolean readInt;
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token and callback binder are written in the order the receiving side reads
            // them, then sent as transaction code 1 with flags 0, so the call waits for the reply.
            data.writeInterfaceToken("com.yozo.aidl.IOfficeAidlInterface");
            data.writeStrongInterface(officeCallbackAidlInterface);
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote before the result int is read.
            reply.readException();
            // Any non-zero int counts as true.
            readInt = reply.readInt() != 0;
            return readInt;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
