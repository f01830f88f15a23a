/*
 * Defines a Binder callback through which one process tells another that a device connected,
 * disconnected or hit an error during seamless reconnection. A caller turns an IBinder into this
 * interface with Stub.asInterface, which returns the local implementation when the binder lives in
 * the same process and a Proxy otherwise. Proxy methods write the interface token, then each
 * argument behind an int presence flag (1 present, 0 null), and transact under a fixed code.
 * Stub.onTransact reads the same fields in the same order and calls the matching method, so both
 * sides must agree on the codes and the field order. Default offers a no-op implementation, and
 * Proxy uses a registered sDefaultImpl when a transaction is not handled.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.onet.device.ONetDevice;

/**
 * Callback for connection state monitoring seamlessly.
 */
public interface ISenselessConnectionCallback extends IInterface {
    /**
     * Callback will be called when the device seamlessly reconnected successfully.
     * @param device - connected device
     * @param connectionInfo - connection info bundle
     */
    void onConnected(ONetDevice device, Bundle connectionInfo) throws RemoteException;

    /**
     * Callback will be called when the device seamlessly reconnect exception.
     *
     * @param errorCode - connection error code
     * @param connectionInfo - connection info bundle
     */
    void onError(int errorCode, Bundle connectionInfo) throws RemoteException;

    /**
     * Callback will be called when the device disconnected seamlessly.
     *
     * @param device - disconnected device
     * @param connectionInfo - disconnection info bundle
     */
    void onDisconnected(ONetDevice device, Bundle connectionInfo) throws RemoteException;

    /**
     * Default implementation for ISenselessConnectionCallback.
     */
    public static class Default implements ISenselessConnectionCallback {

        @Override
        public void onConnected(ONetDevice device, Bundle connectionInfo)  {
        }

        @Override
        public void onError(int errorCode, Bundle connectionInfo)  {
        }

        @Override
        public void onDisconnected(ONetDevice device,Bundle connectionInfo)  {
        }

        @Override
        public IBinder asBinder() {
            // Default is not backed by any binder, so it has none to return.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISenselessConnectionCallback {
        /**
         * Both the token written by Proxy and the check in onTransact use this string, so an
         * incoming parcel whose token does not match is rejected by enforceInterface.
         */
        private static final String DESCRIPTOR = "com.oplus.onet.callback.ISenselessConnectionCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, which is how asInterface skips the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISenselessConnectionCallback interface,
         * generating a proxy if needed.
         */
        public static ISenselessConnectionCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is a Stub in this process, so calls can go
            // straight to it without marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISenselessConnectionCallback))) {
                return ((ISenselessConnectionCallback) iin);
            }
            // Any other binder is remote, so calls are wrapped and sent through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // The literal cases 1, 2 and 3 match TRANSACTION_1, TRANSACTION_2 and TRANSACTION_3,
            // because FIRST_CALL_TRANSACTION is 1: code 1 dispatches to onDisconnected, 2 to
            // onConnected and 3 to onError.
            switch (code) {
                // Answers a descriptor query with this interface's name and calls no callback.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case 1: {
                    data.enforceInterface(descriptor);
                    ONetDevice device = null;
                    // A leading 0 stands for a null device, and in that case no device bytes
                    // follow.
                    if ((0 != data.readInt())) {
                        device = ONetDevice.CREATOR.createFromParcel(data);
                    }
                    Bundle connectionInfo = null;
                    if ((0 != data.readInt())) {
                        connectionInfo = Bundle.CREATOR.createFromParcel(data);
                    }
                    // After the call the device is written back to the reply, behind a presence
                    // flag, so the caller's copy can pick up changes the implementation made to
                    // it.
                    this.onDisconnected(device, connectionInfo);
                    reply.writeNoException();
                    if ((device != null)) {
                        reply.writeInt(1);
                        device.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 2: {
                    data.enforceInterface(descriptor);
                    ONetDevice device = null;
                    if ((0 != data.readInt())) {
                        device = ONetDevice.CREATOR.createFromParcel(data);
                    }
                    Bundle connectionInfo = null;
                    if ((0 != data.readInt())) {
                        connectionInfo = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.onConnected(device, connectionInfo);
                    reply.writeNoException();
                    if ((device != null)) {
                        reply.writeInt(1);
                        device.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // onError returns nothing beyond the exception status, because it takes no
                // parcelable device.
                case 3: {
                    data.enforceInterface(descriptor);
                    int errorCode;
                    // The error code is read before the bundle flag, matching the order in which
                    // Proxy.onError writes them.
                    errorCode = data.readInt();
                    Bundle connectionInfo = null;
                    if ((0 != data.readInt())) {
                        connectionInfo = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.onError(errorCode, connectionInfo);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any unknown code goes to Binder's own handling, which can report it as
                    // unhandled, so the caller's transact returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements ISenselessConnectionCallback {
            /**
             * The remote binder that every call is sent through, and also what asBinder hands
             * back.
             */
            public IBinder remote;

            public Proxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onConnected(ONetDevice device, Bundle connectionInfo) throws RemoteException {
                // Parcels come from a shared pool, and the finally block returns both of them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((device != null)) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if ((connectionInfo != null)) {
                        data.writeInt(1);
                        connectionInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The boolean is false when the remote did not handle the code, for example
                    // because it does not know it.
                    boolean _status = remote.transact(Stub.TRANSACTION_2, data, reply, 0);
                    // In that case a registered default implementation handles the call locally
                    // and the reply is never read. With no default registered, control falls
                    // through to readException.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onConnected(device,connectionInfo);
                        return;
                    }
                    // Rethrows any exception that the remote reported through writeNoException's
                    // counterpart, before the reply fields are read.
                    reply.readException();
                    // The flag is 1 only when the Stub got a non-null device, and the Proxy sent a
                    // device only when its own device was non-null, so device is not null at this
                    // point. The caller's object is then overwritten from the reply through
                    // readFromParcel.
                    if ((0 != reply.readInt())) {
                        device.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, Bundle connectionInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    if ((connectionInfo != null)) {
                        data.writeInt(1);
                        connectionInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = remote.transact(Stub.TRANSACTION_3, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onError(errorCode,connectionInfo);
                        return;
                    }
                    // Only the exception status is checked, since case 3 in onTransact writes
                    // nothing after it.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected(ONetDevice device, Bundle connectionInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((device != null)) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if ((connectionInfo != null)) {
                        data.writeInt(1);
                        connectionInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // onDisconnected uses TRANSACTION_1, which the Stub handles as case 1, not as
                    // the first method declared in the interface.
                    boolean _status = remote.transact(Stub.TRANSACTION_1, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDisconnected(device,connectionInfo);
                        return;
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        device.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This is shared by every Proxy in the process and read through getDefaultImpl. While
             * it is null, unhandled transactions fall through to reading the reply.
             */
            public static ISenselessConnectionCallback sDefaultImpl;
        }

        /**
         * These evaluate to 1, 2 and 3, and Proxy and onTransact must keep the same code-to-method
         * mapping.
         */
        static final int TRANSACTION_1 = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_2 = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_3 = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public static ISenselessConnectionCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

    }

}
