/*
 * Sends one string to a receiver across a binder. Proxy.onDataReceived writes the descriptor token
 * and the string under code 1, and Stub.onTransact reads the string back and calls onDataReceived
 * on the receiving side. The reply holds only a possible exception. Default drops the string.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReceiveData extends IInterface {
    void onDataReceived(String str) throws RemoteException;

    abstract class Stub extends Binder implements IReceiveData {
        public Stub() {
            attachInterface(this, "com.oplus.remotecontrol.remotecontrolsdk.callback.IReceiveData");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.remotecontrol.remotecontrolsdk.callback.IReceiveData");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.remotecontrol.remotecontrolsdk.callback.IReceiveData");
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // A null string written by the Proxy is read back as null.
                onDataReceived(data.readString());
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IReceiveData {
            /**
             * No constructor sets it, so it must be assigned before use.
             */
            public IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public void onDataReceived(String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.callback.IReceiveData");
                    _data.writeString(type);
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception raised by the receiver's onDataReceived.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op receiver with no binder.
     */
    public static class Default implements IReceiveData {
        public IBinder asBinder() {
            return null;
        }

        public void onDataReceived(String type) {
        }
    }
}
