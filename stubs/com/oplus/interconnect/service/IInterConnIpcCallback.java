/*
 * Stand-in for the interconnect service's binder contract (the service is part of the device, outside this
 * program; no registry serves it). The README names it.
 */
package com.oplus.interconnect.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the callback binder the interconnect service (outside this program) answers
 * asynchronous requests through: the client implements onResponse, the service calls it with the
 * method name, the result bytes and extras.
 */
public interface IInterConnIpcCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.interconnect.service.IInterConnIpcCallback";
    int TRANSACTION_RESPONSE = IBinder.FIRST_CALL_TRANSACTION;

    boolean onResponse(String method, byte[] result, Bundle extras) throws RemoteException;

    /** The client side, handed to the service as a binder. */
    abstract class Stub extends Binder implements IInterConnIpcCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_RESPONSE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean handled = onResponse(data.readString(), data.createByteArray(),
                data.readBundle(getClass().getClassLoader()));
            reply.writeNoException();
            reply.writeInt(handled ? 1 : 0);
            return true;
        }
    }
}
