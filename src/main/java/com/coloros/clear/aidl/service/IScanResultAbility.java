/*
 * Declares a Binder contract for a scan-result service with three calls: report a list of scan
 * entries with a tag, register a progress listener, and cancel the scan. Stub.onTransact maps code
 * 1 to reportResults, code 2 to registerListener and code 3 to cancelScan, decoding each call's
 * arguments and writing an empty success reply. Proxy.registerListener sends transaction code 2,
 * which is the code the Stub decodes as registerListener. asInterface picks the local Stub or a
 * Proxy, and Default is a do-nothing implementation with a null binder.
 */
package com.coloros.clear.aidl.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.phonemanager.safesdk.aidl.ScanEntry;

import java.util.List;

public interface IScanResultAbility extends IInterface {
    void cancelScan();

    void registerListener(IScanResultAbilityScanListener listener) throws RemoteException;

    void reportResults(List<ScanEntry> list, String tag);

    public static abstract class Stub extends Binder implements IScanResultAbility {
        /**
         * The one descriptor string used to attach, look up, check tokens and answer interface
         * queries. It must match the remote side exactly, or the token check fails.
         */
        private static final String DESCRIPTOR = "com.coloros.clear.aidl.service.IScanResultAbility";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static class Proxy implements IScanResultAbility {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbility
            public void reportResults(List<ScanEntry> results, String operation) {
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbility
            public void registerListener(IScanResultAbilityScanListener listener) throws RemoteException {
                // Both parcels come from the platform pool and are returned in the finally block
                // even when the transaction or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends the listener as a binder, so the receiving side gets a Proxy for it,
                    // or a null listener when a null binder was written.
                    data.writeStrongInterface(listener);
                    // Flags 0 makes this a two-way call that waits for the reply.
                    this.remote.transact(2, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; with no
                    // exception recorded, it returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.IScanResultAbility
            public void cancelScan() {
            }
        }

        /**
         * Returns null for a null binder. The same-process Stub is returned directly, and any
         * other binder is wrapped in a Proxy.
         */
        public static IScanResultAbility asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IScanResultAbility)) {
                return new Proxy(iBinder);
            }
            return (IScanResultAbility) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the token, so system codes skip the check; a wrong token
            // makes enforceInterface throw a SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                // The entry list is read before the tag string, following Java's left-to-right
                // argument order, so senders must write the list first.
                reportResults(data.createTypedArrayList(ScanEntry.CREATOR), data.readString());
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                // Codes other than 1, 2 and 3 fall through to Binder's own handling of system
                // transactions.
                if (code != 3) {
                    return super.onTransact(code, data, reply, flags);
                }
                cancelScan();
                reply.writeNoException();
                return true;
            } else {
                // The listener binder is turned into an IScanResultAbilityScanListener through
                // that interface's asInterface, so a null binder registers a null listener.
                registerListener(IScanResultAbilityScanListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }
    }

    /**
     * A do-nothing implementation; asBinder returns null, so it has no binder that could be sent
     * across processes.
     */
    class Default implements IScanResultAbility {
        @Override // com.coloros.clear.aidl.service.IScanResultAbility
        public void cancelScan() {
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbility
        public void registerListener(IScanResultAbilityScanListener listener) {
        }

        @Override // com.coloros.clear.aidl.service.IScanResultAbility
        public void reportResults(List<ScanEntry> list, String tag) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
