/*
 * Defines a Binder interface for reporting scan entries, registering a scan listener and
 * cancelling a scan, with the usual AIDL classes around it. Callers get an implementation from
 * Stub.asInterface. A Stub in the same process is returned directly; otherwise a Proxy packs
 * arguments into a Parcel and sends transaction 1, 2 or 3. Stub.onTransact on the receiving side
 * unpacks them in the same order and calls the matching method. Default does nothing, and
 * ScanEntryWriter produces the list layout that createTypedArrayList reads back.
 */
package com.coloros.clear.aidl.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.coloros.phonemanager.safesdk.aidl.CustomScanEntry;

import java.util.List;

public interface ICustomScanResultAbility extends IInterface {
    void cancelScan() throws RemoteException;

    void registerListener(ICustomScanResultAbilityScanListener listener) throws RemoteException;

    void reportEntries(List<CustomScanEntry> list, String token) throws RemoteException;

    /**
     * Every method does nothing and asBinder returns null, so there is no Binder to send.
     */
    public static class Default implements ICustomScanResultAbility {
        @Override // com.coloros.clear.aidl.service.ICustomScanResultAbility
        public void cancelScan() {
        }

        @Override // com.coloros.clear.aidl.service.ICustomScanResultAbility
        public void registerListener(ICustomScanResultAbilityScanListener listener) {
        }

        @Override // com.coloros.clear.aidl.service.ICustomScanResultAbility
        public void reportEntries(List<CustomScanEntry> list, String token) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ICustomScanResultAbility {
        /**
         * Written as the interface token by Proxy calls and checked by onTransact, so both sides
         * must use this exact string.
         */
        private static final String DESCRIPTOR = "com.coloros.clear.aidl.service.ICustomScanResultAbility";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it and no Proxy is needed.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Example: a binder from another process answers
         * queryLocalInterface with null, so it is wrapped in a new Proxy.
         */
        public static ICustomScanResultAbility asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICustomScanResultAbility)) {
                return new Proxy(obj);
            }
            return (ICustomScanResultAbility) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-range codes carry an interface token; enforceInterface throws if it
            // differs from DESCRIPTOR, before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Answers the framework's descriptor query, which needs no token.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                // Reads the list first and then the string, the order Proxy.reportEntries writes
                // them; the list is rebuilt as CustomScanEntry objects.
                reportEntries(data.createTypedArrayList(CustomScanEntry.CREATOR), data.readString());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                // The sent binder is wrapped by the listener's asInterface, which gives null when
                // a null binder was written.
                registerListener(ICustomScanResultAbilityScanListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code != 3) {
                return super.onTransact(code, data, reply, flags);
            } else {
                cancelScan();
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements ICustomScanResultAbility {
            /**
             * Binder of the remote Stub; every call is forwarded through it.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.clear.aidl.service.ICustomScanResultAbility
            public void reportEntries(List<CustomScanEntry> customScanEntries, String scanType) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes a count, or -1 for a null list, then a presence flag and fields for
                    // each element, which is what createTypedArrayList reads.
                    ScanEntryWriter.writeList(_data, customScanEntries, 0);
                    _data.writeString(scanType);
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; returns normally
                    // when none was written.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.ICustomScanResultAbility
            public void registerListener(ICustomScanResultAbilityScanListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends the listener's Binder so the service can call back into this process;
                    // a null listener goes as a null binder.
                    _data.writeStrongInterface(listener);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.ICustomScanResultAbility
            public void cancelScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments follow the token.
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Writes lists in the layout Parcel.createTypedArrayList reads.
     */
    public static abstract class ScanEntryWriter {
        public static void writeList(Parcel parcel, List<? extends Parcelable> list, int flags) {
            writeParcelableList(parcel, list, flags);
        }

        public static void writeParcelableList(Parcel parcel, List<? extends Parcelable> list, int flags) {
            // -1 marks a null list, so the reader can tell it from an empty list, which writes 0
            // and no elements.
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int N = list.size();
            parcel.writeInt(N);
            for (int i = 0; i < N; i++) {
                // Example: the list [entry, null] writes 2, then 1 and the entry's fields, then 0.
                writeParcelable(parcel, list.get(i), flags);
            }
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            // A 1 precedes a non-null element's fields; a null element is written as a single 0.
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
