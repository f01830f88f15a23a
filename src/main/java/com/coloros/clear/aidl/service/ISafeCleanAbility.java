/*
 * Defines a Binder interface for scanning and cleaning: starting a scan, optionally limited to
 * given types, stopping it, cleaning a list of items, cancelling, registering a clean listener,
 * and asking for statistics, a cache summary and whether cleaning is running. Stub.onTransact maps
 * codes 1 to 9 onto these methods and reads arguments in the order the Proxy methods write them.
 * Each Proxy transaction uses a pooled request and reply Parcel, writes the interface token first
 * and recycles both parcels in finally. TrashInfoWriter lays out lists in the form
 * createTypedArrayList reads.
 */
package com.coloros.clear.aidl.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.coloros.phonemanager.safesdk.aidl.TrashInfo;

import java.util.List;
import java.util.Map;

public interface ISafeCleanAbility extends IInterface {
    void cancelClean();

    void cleanItems(int category, List<TrashInfo> list) throws RemoteException;

    Map getCacheSummary() throws RemoteException;

    Map getStatistics() throws RemoteException;

    boolean isCleaning();

    void registerCleanListener(ISafeCleanAbilityCleanListener listener) throws RemoteException;

    void scanWithTypes(ISafeCleanAbilityScanListener listener, int[] scanTypes, String token) throws RemoteException;

    void startScan(ISafeCleanAbilityScanListener listener, String token) throws RemoteException;

    void stopScan();

    /**
     * Every method does nothing; the maps come back null, isCleaning false and asBinder null.
     */
    public static class Default implements ISafeCleanAbility {
        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public void cancelClean() {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public void cleanItems(int type, List<TrashInfo> list) {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public Map getCacheSummary() {
            return null;
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public Map getStatistics() {
            return null;
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public boolean isCleaning() {
            return false;
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public void registerCleanListener(ISafeCleanAbilityCleanListener listener) {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public void scanWithTypes(ISafeCleanAbilityScanListener listener, int[] scanTypes, String token) {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public void startScan(ISafeCleanAbilityScanListener listener, String token) {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
        public void stopScan() {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ISafeCleanAbility {
        /**
         * Sent as the first value of each request and checked on arrival, so both sides must agree
         * on it.
         */
        private static final String DESCRIPTOR = "com.coloros.clear.aidl.service.ISafeCleanAbility";

        public Stub() {
            // Attaches this object so queryLocalInterface finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when one is attached in this process, and
         * otherwise a new Proxy around the binder.
         */
        public static ISafeCleanAbility asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISafeCleanAbility)) {
                return new Proxy(obj);
            }
            return (ISafeCleanAbility) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface throws if the token differs, so a mismatched request stops before
            // any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Descriptor query from the framework; it carries no token.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1:
                    // Code 1: the listener binder is read before the token string, mirroring
                    // Proxy.startScan.
                    startScan(ISafeCleanAbilityScanListener.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    stopScan();
                    reply.writeNoException();
                    return true;
                case 3:
                    // Code 3: the category int comes first, then the list written by
                    // TrashInfoWriter; a count of -1 yields a null list.
                    cleanItems(data.readInt(), data.createTypedArrayList(TrashInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case 4:
                    registerCleanListener(ISafeCleanAbilityCleanListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 5:
                    cancelClean();
                    reply.writeNoException();
                    return true;
                case 6:
                    // Code 6: writeNoException must come before the map, because the caller's
                    // readException consumes that header before readHashMap.
                    Map _result = getStatistics();
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                case 7:
                    // Code 7: listener, then the int array, then the token; createIntArray gives
                    // null if a null array was written.
                    scanWithTypes(ISafeCleanAbilityScanListener.Stub.asInterface(data.readStrongBinder()), data.createIntArray(), data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    Map _result2 = getCacheSummary();
                    reply.writeNoException();
                    reply.writeMap(_result2);
                    return true;
                case 9:
                    boolean _result3 = isCleaning();
                    reply.writeNoException();
                    // The boolean travels as an int: 1 for true, 0 for false.
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                // Any other code goes to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ISafeCleanAbility {
            /**
             * Binder of the remote Stub that every transaction goes through.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public void startScan(ISafeCleanAbilityScanListener listener, String token) throws RemoteException {
                // Both parcels are pooled and recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends the listener's binder so the service can call back into this process;
                    // a null listener is sent as a null binder.
                    _data.writeStrongInterface(listener);
                    _data.writeString(token);
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception written by the remote side; with none, the call
                    // returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public void stopScan() {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public void cleanItems(int category, List<TrashInfo> list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(category);
                    // Written after category, matching the order onTransact reads them.
                    TrashInfoWriter.writeList(_data, list, 0);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public void registerCleanListener(ISafeCleanAbilityCleanListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public void cancelClean() {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public Map getStatistics() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments follow the token; the result map comes back in the reply.
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Reads the map with this Proxy's class loader; the map is fully built before
                    // finally recycles the reply.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public void scanWithTypes(ISafeCleanAbilityScanListener listener, int[] scanTypes, String token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(listener);
                    // writeIntArray writes the length and the values, or -1 for a null array.
                    _data.writeIntArray(scanTypes);
                    _data.writeString(token);
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public Map getCacheSummary() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // Same reply layout as getStatistics: the exception header, then the map.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbility
            public boolean isCleaning() {
                return false;
            }
        }
    }

    /**
     * Writes lists in the layout Parcel.createTypedArrayList reads: a count, then for each slot
     * either 1 and the element's fields, or 0.
     */
    public static abstract class TrashInfoWriter {
        public static void writeList(Parcel parcel, List<? extends Parcelable> list, int flags) {
            writeParcelableList(parcel, list, flags);
        }

        public static void writeParcelableList(Parcel parcel, List<? extends Parcelable> list, int flags) {
            if (list == null) {
                // -1 stands for a null list; an empty list writes 0 and no elements.
                parcel.writeInt(-1);
                return;
            }
            int N = list.size();
            parcel.writeInt(N);
            for (int i = 0; i < N; i++) {
                // Example: [a, null, b] writes 3, then 1 and a's fields, then 0, then 1 and b's
                // fields.
                writeParcelable(parcel, list.get(i), flags);
            }
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                // The flag lets the reader tell a null slot from an element's fields.
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
