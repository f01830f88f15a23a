/*
 * Binder callback interface that reports connection progress for a DeviceInfo (connecting,
 * connected, disconnected) and reports failures as an ErrorInfo. The listener's owner extends
 * Stub. asInterface gives either that local object or a Proxy that writes each call into a Parcel
 * and sends it with a numbered transaction. Connected is 1, connecting 2, disconnected 3 and error
 * 4; onTransact decodes the same codes, so both sides must change together. Default implements
 * every callback as a no-op.
 */
package com.oplus.cast.service.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectStateListener extends IInterface {

    public static abstract class Stub extends Binder implements IConnectStateListener {

        public static class Proxy implements IConnectStateListener {
            /**
             * Remote binder that receives every transact.
             */
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onConnected(DeviceInfo deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor written here is checked by enforceInterface in onTransact.
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IConnectStateListener");
                    // Presence marker: 1 followed by the fields, or 0 alone, which the stub turns
                    // back into a null argument.
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 1 is onConnected; flags 0 makes the call wait for the reply.
                    this.remote.transact(1, data, reply, 0);
                    // Brings a remote-side exception back to this caller instead of losing it.
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled Parcels are returned on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnecting(DeviceInfo deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IConnectStateListener");
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 is onConnecting.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected(DeviceInfo deviceInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IConnectStateListener");
                    if (deviceInfo != null) {
                        data.writeInt(1);
                        deviceInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 3 is onDisconnected.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IConnectStateListener");
                    // ErrorInfo uses the same marker scheme as DeviceInfo.
                    if (errorInfo != null) {
                        data.writeInt(1);
                        errorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 4 is onError.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Attaching under the descriptor lets asInterface skip the Proxy for same-process
            // callers.
            attachInterface(this, "com.oplus.cast.service.sdk.IConnectStateListener");
        }

        /**
         * A null binder gives null; a local IConnectStateListener is returned directly; anything
         * else is wrapped in a Proxy.
         */
        public static IConnectStateListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.cast.service.sdk.IConnectStateListener");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IConnectStateListener)) {
                return new Proxy(iBinder);
            }
            return (IConnectStateListener) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.oplus.cast.service.sdk.IConnectStateListener");
                onConnected(data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.oplus.cast.service.sdk.IConnectStateListener");
                onConnecting(data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.oplus.cast.service.sdk.IConnectStateListener");
                onDisconnected(data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == 4) {
                data.enforceInterface("com.oplus.cast.service.sdk.IConnectStateListener");
                // Only this code decodes an ErrorInfo; the other three decode DeviceInfo.
                onError(data.readInt() != 0 ? ErrorInfo.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.oplus.cast.service.sdk.IConnectStateListener");
                return true;
            }
        }
    }

    /**
     * Fallback that ignores every event and has no binder.
     */
    class Default implements IConnectStateListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onConnected(DeviceInfo deviceInfo) {
        }

        @Override
        public void onConnecting(DeviceInfo deviceInfo) {
        }

        @Override
        public void onDisconnected(DeviceInfo deviceInfo) {
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
        }
    }

    void onConnected(DeviceInfo deviceInfo) throws RemoteException;

    void onConnecting(DeviceInfo deviceInfo) throws RemoteException;

    void onDisconnected(DeviceInfo deviceInfo) throws RemoteException;

    void onError(ErrorInfo errorInfo) throws RemoteException;
}
