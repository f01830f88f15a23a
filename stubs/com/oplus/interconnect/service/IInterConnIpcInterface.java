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
 * Stand-in for the binder interface of the interconnect service (a system service of the device,
 * outside this program). The share SDK sends each request through request(); the call is carried
 * over the bound binder with a plain parcel layout: method, params, args, data in, bytes out.
 */
public interface IInterConnIpcInterface extends IInterface {
    String DESCRIPTOR = "com.oplus.interconnect.service.IInterConnIpcInterface";
    int TRANSACTION_REQUEST = IBinder.FIRST_CALL_TRANSACTION;

    byte[] request(String method, String params, byte[] args, Bundle data) throws RemoteException;

    /** The service side: answers requests that arrive on its binder. */
    abstract class Stub extends Binder implements IInterConnIpcInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy over transact. */
        public static IInterConnIpcInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInterConnIpcInterface) {
                return (IInterConnIpcInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_REQUEST) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            byte[] result = request(data.readString(), data.readString(), data.createByteArray(),
                data.readBundle(getClass().getClassLoader()));
            reply.writeNoException();
            reply.writeByteArray(result);
            return true;
        }
    }

    /** The client side of a binder from another process. */
    final class Proxy implements IInterConnIpcInterface {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public byte[] request(String method, String params, byte[] args, Bundle data) throws RemoteException {
            Parcel in = Parcel.obtain();
            Parcel out = Parcel.obtain();
            try {
                in.writeInterfaceToken(DESCRIPTOR);
                in.writeString(method);
                in.writeString(params);
                in.writeByteArray(args);
                in.writeBundle(data);
                remote.transact(TRANSACTION_REQUEST, in, out, 0);
                out.readException();
                return out.createByteArray();
            } finally {
                out.recycle();
                in.recycle();
            }
        }
    }
}
