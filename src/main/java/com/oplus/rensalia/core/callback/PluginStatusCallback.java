/*
 * Defines a Binder callback contract for reporting a plugin's enabled flag, readiness and an
 * integer status to a listener in another process. Proxy packs the interface token and any
 * argument into a Parcel and sends it under a numbered code; Stub checks the token, unpacks the
 * argument and calls the matching abstract method on its subclass. Default does nothing, and any
 * implementation can be stored in Proxy.sDefaultImpl as a fallback used when the remote side
 * leaves a code unhandled.
 */
package com.oplus.rensalia.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PluginStatusCallback extends IInterface {
    void onEnabledChanged(boolean enabled) throws RemoteException;

    void onReady() throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;

    /**
     * A do-nothing implementation whose asBinder returns null, usable only locally as a fallback
     * or a base class.
     */
    public static class Default implements PluginStatusCallback {
        @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
        public void onEnabledChanged(boolean enabled) {
        }

        @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
        public void onReady() {
        }

        @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
        public void onStatusChanged(int status) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements PluginStatusCallback {
        private static final String DESCRIPTOR = "com.oplus.rensalia.core.callback.PluginStatusCallback";
        /**
         * These codes are shared with Proxy and must match between sender and receiver.
         */
        static final int TRANSACTION_onEnabledChanged = 1;
        static final int TRANSACTION_onReady = 2;
        static final int TRANSACTION_onStatusChanged = 3;

        public static PluginStatusCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            // Attaching the descriptor lets an in-process lookup for this interface return the
            // object itself.
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onEnabledChanged) {
                data.enforceInterface(DESCRIPTOR);
                // A boolean travels as an int, and any nonzero value counts as true; Proxy writes
                // 1 for true and 0 for false, so 1 becomes true.
                onEnabledChanged(data.readInt() != 0);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onReady) {
                data.enforceInterface(DESCRIPTOR);
                // This call carries only the interface token and no arguments.
                onReady();
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onStatusChanged) {
                data.enforceInterface(DESCRIPTOR);
                onStatusChanged(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                // The descriptor query is answered without a token check, since it carries no
                // token.
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                // Unknown codes go to the Binder base class.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * mRemote must be set before use, because each method transacts on it without a check.
         */
        public static class Proxy implements PluginStatusCallback {
            public static PluginStatusCallback sDefaultImpl;
            public IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
            public void onEnabledChanged(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    // Flags of 0 make the call wait for the reply, so a remote exception can be
                    // read back.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onEnabledChanged, _data, _reply, 0);
                    // A false result with a fallback set runs the fallback locally; in every other
                    // case readException rethrows an error written by the remote.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onEnabledChanged(enabled);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
            public void onReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onReady, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onReady();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
            public void onStatusChanged(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written as a plain int, which Stub reads back with readInt under the same
                    // code.
                    _data.writeInt(status);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onStatusChanged, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onStatusChanged(status);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
