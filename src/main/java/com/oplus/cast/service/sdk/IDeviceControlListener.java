/*
 * Binder callback interface that reports ten kinds of events: started, paused, stopped, resumed,
 * completed, progress, volume, a state int, an ErrorInfo and a Bundle of extras. Proxy packs each
 * call into a Parcel under its own transaction code and sends it, using shared helpers for calls
 * that carry nothing or a single int. Stub.onTransact unpacks the same codes and calls the
 * matching method. The codes are started 1, paused 2, stopped 3, resumed 4, progress 5, volume 6,
 * error 7, extra info 8, completed 9 and state 10. Default ignores all events.
 */
package com.oplus.cast.service.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceControlListener extends IInterface {

    public static abstract class Stub extends Binder implements IDeviceControlListener {

        public static class Proxy implements IDeviceControlListener {
            /**
             * Remote binder that every Proxy call, including the helpers, is sent through.
             */
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // Sends a call without arguments under the given transaction code.
            private void transactEmpty(int code) throws RemoteException {
                // The Parcels are pooled, so both are recycled in finally whatever transact or
                // readException does.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Token checked by enforceInterface on the receiving side before any argument
                    // is read.
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IDeviceControlListener");
                    this.remote.transact(code, data, reply, 0);
                    // Rethrows here any exception the implementation reported instead of
                    // writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Sends a call with one int argument under the given transaction code.
            private void transactInt(int code, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IDeviceControlListener");
                    // The int is the only payload; onTransact reads it back with one readInt for
                    // codes 6 and 10.
                    data.writeInt(value);
                    this.remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStarted() throws RemoteException {
                // Code 1; onTransact calls onStarted without reading any argument.
                transactEmpty(1);
            }

            @Override
            public void onPaused() throws RemoteException {
                // Code 2 maps to onPaused.
                transactEmpty(2);
            }

            @Override
            public void onStopped() throws RemoteException {
                // Code 3 maps to onStopped.
                transactEmpty(3);
            }

            @Override
            public void onResumed() throws RemoteException {
                // Code 4 maps to onResumed.
                transactEmpty(4);
            }

            @Override
            public void onProgress(long position, long duration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IDeviceControlListener");
                    // Position is written before duration, and onTransact's two readLong calls run
                    // left to right, so the order is kept: position 15000 and duration 60000
                    // arrive in those same parameters.
                    data.writeLong(position);
                    data.writeLong(duration);
                    // Code 5; this is the only call with two long arguments, so it has its own
                    // body instead of a helper.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVolumeChanged(int volume) throws RemoteException {
                // Code 6, with the volume as the single int.
                transactInt(6, volume);
            }

            @Override
            public void onError(ErrorInfo errorInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IDeviceControlListener");
                    // Writes 1 and then the ErrorInfo fields, or 0 alone for null.
                    if (errorInfo != null) {
                        data.writeInt(1);
                        errorInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 7 maps to onError.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onExtraInfo(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.cast.service.sdk.IDeviceControlListener");
                    // The Bundle uses the same 1/0 marker; the stub rebuilds it with
                    // Bundle.CREATOR only when the marker is non-zero.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 8 maps to onExtraInfo.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCompleted() throws RemoteException {
                // Code 9 maps to onCompleted.
                transactEmpty(9);
            }

            @Override
            public void onStateChanged(int state) throws RemoteException {
                // Code 10, with the state as the single int; it shares the int helper with
                // onVolumeChanged, so only the code tells the two apart.
                transactInt(10, state);
            }
        }

        public Stub() {
            // Attaches this object under the descriptor so that asInterface returns it directly
            // within the same process.
            attachInterface(this, "com.oplus.cast.service.sdk.IDeviceControlListener");
        }

        /**
         * Null input gives null; a local implementation is returned as is; a remote binder is
         * wrapped in a Proxy.
         */
        public static IDeviceControlListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDeviceControlListener)) {
                return new Proxy(iBinder);
            }
            return (IDeviceControlListener) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is handled in the else branch by replying with the descriptor;
            // every other code goes through the switch.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // Every case calls enforceInterface first, so a Parcel carrying another
                        // token fails before any argument is read.
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onStarted();
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onPaused();
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onStopped();
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onResumed();
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onProgress(data.readLong(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onVolumeChanged(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        // A zero marker gives the callback a null ErrorInfo.
                        onError(data.readInt() != 0 ? ErrorInfo.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onExtraInfo(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onCompleted();
                        reply.writeNoException();
                        return true;
                    case 10:
                        data.enforceInterface("com.oplus.cast.service.sdk.IDeviceControlListener");
                        onStateChanged(data.readInt());
                        reply.writeNoException();
                        return true;
                    // Codes outside 1 to 10 fall through to Binder's default handling.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.oplus.cast.service.sdk.IDeviceControlListener");
                return true;
            }
        }
    }

    /**
     * Do-nothing implementation whose asBinder returns null.
     */
    class Default implements IDeviceControlListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
        }

        @Override
        public void onExtraInfo(Bundle bundle) {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onProgress(long position, long duration) {
        }

        @Override
        public void onResumed() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }
    }

    void onCompleted() throws RemoteException;

    void onError(ErrorInfo errorInfo) throws RemoteException;

    void onExtraInfo(Bundle bundle) throws RemoteException;

    void onPaused() throws RemoteException;

    void onProgress(long position, long duration) throws RemoteException;

    void onResumed() throws RemoteException;

    void onStarted() throws RemoteException;

    void onStateChanged(int state) throws RemoteException;

    void onStopped() throws RemoteException;

    void onVolumeChanged(int volume) throws RemoteException;
}
