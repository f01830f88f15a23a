/*
 * Declares a Binder callback contract for scan progress: an error code, trash, total and cache
 * sizes, a file count, a progress value and a finished signal. Stub.onTransact checks the
 * interface token and maps codes 1 to 7 to onError, onTrashSize, onTotalSize, onFileCount,
 * onProgressChanged, onCacheSize and onScanFinished, writing an empty success reply for each.
 * IScanResultAbility's Stub converts the binder it receives in registerListener through this
 * asInterface, so a remote listener arrives here as a Proxy. Default is a do-nothing
 * implementation with a null binder.
 */
package com.coloros.clear.aidl.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanResultAbilityScanListener extends IInterface {
    void onCacheSize(long size);

    void onError(int code);

    void onFileCount(int count);

    void onProgressChanged(int percent);

    void onScanFinished();

    void onTotalSize(long size);

    void onTrashSize(long size);

    public static abstract class Stub extends Binder implements IScanResultAbilityScanListener {
        /**
         * Shared by attachInterface, queryLocalInterface, the token check and the interface-query
         * reply; it must equal the descriptor the sending side writes.
         */
        private static final String DESCRIPTOR = "com.coloros.clear.aidl.service.IScanResultAbilityScanListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static class Proxy implements IScanResultAbilityScanListener {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
            public void onError(int code) {
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
            public void onTrashSize(long size) {
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
            public void onTotalSize(long size) {
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
            public void onFileCount(int count) {
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
            public void onProgressChanged(int progress) {
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
            public void onCacheSize(long size) {
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
            public void onScanFinished() {
            }
        }

        /**
         * Returns null for a null binder, the Stub itself when it lives in this process, and a
         * Proxy for any other binder.
         */
        public static IScanResultAbilityScanListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IScanResultAbilityScanListener)) {
                return new Proxy(iBinder);
            }
            return (IScanResultAbilityScanListener) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes carry no interface token, so only user call codes are checked; a
            // mismatch makes enforceInterface throw a SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                onError(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                onTrashSize(data.readLong());
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                onTotalSize(data.readLong());
                reply.writeNoException();
                return true;
            } else if (code == 4) {
                onFileCount(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == 5) {
                onProgressChanged(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == 6) {
                onCacheSize(data.readLong());
                reply.writeNoException();
                return true;
            } else if (code != 7) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Code 7 carries no arguments, so nothing is read before the callback runs.
                onScanFinished();
                reply.writeNoException();
                return true;
            }
        }
    }

    class Default implements IScanResultAbilityScanListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
        public void onCacheSize(long size) {
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
        public void onError(int code) {
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
        public void onFileCount(int count) {
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
        public void onProgressChanged(int percent) {
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
        public void onScanFinished() {
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
        public void onTotalSize(long size) {
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbilityScanListener
        public void onTrashSize(long size) {
        }
    }
}
