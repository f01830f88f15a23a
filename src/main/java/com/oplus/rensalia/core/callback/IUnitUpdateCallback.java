/*
 * Defines a Binder callback contract through which one process reports unit download and update
 * events to a listener in another process. A caller holding a Proxy writes the interface token and
 * the arguments into a Parcel and sends them under a numbered transaction code. The receiving Stub
 * checks the token, reads the arguments back in the same order and dispatches to the abstract
 * methods that a subclass implements. Default does nothing and can be installed as the Proxy's
 * shared static fallback.
 */
package com.oplus.rensalia.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.aiunit.core.callback.IAllowDownloadCaller;

public interface IUnitUpdateCallback extends IInterface {
    void onDownloadAllowed(IAllowDownloadCaller iAllowDownloadCaller) throws RemoteException;

    /**
     * Arguments travel in declaration order: the unit string, then the first long, then the second
     * long, which Default names totalBytes and downloadedBytes.
     */
    void onDownloadProgress(String str, long j, long j2) throws RemoteException;

    void onError(int i, String str) throws RemoteException;

    void onUnitReady(String str) throws RemoteException;

    void onUnitUpdated(String str, long j) throws RemoteException;

    /**
     * A do-nothing implementation whose asBinder returns null, so it cannot be passed across
     * processes itself; it only suits a local fallback or a base class.
     */
    public static class Default implements IUnitUpdateCallback {
        @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
        public void onDownloadAllowed(IAllowDownloadCaller allowDownloadCaller) {
        }

        @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
        public void onUnitUpdated(String unitName, long version) {
        }

        @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
        public void onDownloadProgress(String unitName, long totalBytes, long downloadedBytes) {
        }

        @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
        public void onUnitReady(String unitName) {
        }

        @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
        public void onError(int code, String message) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Receiving side: a subclass implements the five callbacks, and this class turns each incoming
     * transaction into one of those calls.
     */
    public static abstract class Stub extends Binder implements IUnitUpdateCallback {
        private static final String DESCRIPTOR = "com.oplus.rensalia.core.callback.IUnitUpdateCallback";
        /**
         * The codes are shared with Proxy and must stay identical on both ends; a change breaks
         * peers built against the old numbering.
         */
        static final int TRANSACTION_onDownloadAllowed = 1;
        static final int TRANSACTION_onDownloadProgress = 3;
        static final int TRANSACTION_onError = 5;
        static final int TRANSACTION_onUnitReady = 4;
        static final int TRANSACTION_onUnitUpdated = 2;

        /**
         * Returns whatever is stored in Proxy.sDefaultImpl, which is null until some code assigns
         * it.
         */
        public static IUnitUpdateCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registering the descriptor lets a query for this interface on this same object return
         * the object itself, so an in-process caller skips parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each branch first checks the token written by writeInterfaceToken; Binder throws on
            // a mismatch, so a parcel meant for another interface is never read as this one.
            if (code == TRANSACTION_onDownloadAllowed) {
                data.enforceInterface(DESCRIPTOR);
                onDownloadAllowed(IAllowDownloadCaller.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onUnitUpdated) {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the string is read before the long,
                // matching the order in which Proxy.onUnitUpdated writes them.
                onUnitUpdated(data.readString(), data.readLong());
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onDownloadProgress) {
                data.enforceInterface(DESCRIPTOR);
                // Reads the string, then both longs in order, matching Proxy.onDownloadProgress;
                // swapping the two reads would swap total and downloaded values.
                onDownloadProgress(data.readString(), data.readLong(), data.readLong());
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onUnitReady) {
                data.enforceInterface(DESCRIPTOR);
                onUnitReady(data.readString());
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onError) {
                data.enforceInterface(DESCRIPTOR);
                // The int is read before the string, mirroring Proxy.onError, which writes the
                // code first.
                onError(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                // Any other code goes to the Binder base class, which handles its own system codes
                // and otherwise reports the transaction as not handled.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side: mRemote must be assigned before any callback is invoked, because every
         * method transacts on it directly.
         */
        public static class Proxy implements IUnitUpdateCallback {
            /**
             * Static and shared by every Proxy, so setting it once changes the fallback for all
             * instances in the process.
             */
            public static IUnitUpdateCallback sDefaultImpl;
            public IBinder mRemote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
            public void onDownloadAllowed(IAllowDownloadCaller allowDownloadCaller) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null caller is sent as a null binder instead of failing on asBinder.
                    _data.writeStrongBinder(allowDownloadCaller != null ? allowDownloadCaller.asBinder() : null);
                    // Flags of 0 make this a two-way call that waits for the reply parcel.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onDownloadAllowed, _data, _reply, 0);
                    // When the remote did not handle the code and a fallback exists, the call goes
                    // to the fallback instead; otherwise readException rethrows any exception the
                    // remote wrote.
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onDownloadAllowed(allowDownloadCaller);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
            public void onUnitUpdated(String unitName, long version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(unitName);
                    // The write order must match the read order in Stub.onTransact for this code.
                    _data.writeLong(version);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onUnitUpdated, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onUnitUpdated(unitName, version);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
            public void onDownloadProgress(String unitName, long totalBytes, long downloadedBytes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(unitName);
                    _data.writeLong(totalBytes);
                    _data.writeLong(downloadedBytes);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onDownloadProgress, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onDownloadProgress(unitName, totalBytes, downloadedBytes);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
            public void onUnitReady(String unitName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(unitName);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onUnitReady, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onUnitReady(unitName);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.rensalia.core.callback.IUnitUpdateCallback
            public void onError(int code, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(message);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    if (_status || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onError(code, message);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
