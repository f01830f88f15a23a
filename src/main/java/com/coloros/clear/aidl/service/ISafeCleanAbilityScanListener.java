/*
 * Declares a Binder callback contract through which a scanning side reports progress: start,
 * pause, stop and completion, each category and trash list found, each path scanned, sizes and
 * per-category item counts. Stub.onTransact checks the interface token, decodes the arguments for
 * codes 1 to 9 in the order they were written and calls the matching method, then writes an empty
 * success reply. asInterface picks the local Stub when the binder is in-process and a Proxy
 * otherwise. ParcelableReader supplies the null-aware reading used for the category argument, and
 * Default is a do-nothing implementation whose asBinder returns null.
 */
package com.coloros.clear.aidl.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.coloros.phonemanager.safesdk.aidl.TrashClearCategory;
import com.coloros.phonemanager.safesdk.aidl.TrashInfo;

import java.util.List;

public interface ISafeCleanAbilityScanListener extends IInterface {
    void onCategoryFound(TrashClearCategory cleanCategory);

    void onItemCounted(int category, long count);

    void onPathScanned(String path);

    void onScanCompleted();

    void onScanPaused();

    void onScanStarted();

    void onScanStopped();

    void onSizeCalculated(long size);

    void onTrashFound(int trashCategory, List<TrashInfo> trashInfoList);

    public static abstract class Stub extends Binder implements ISafeCleanAbilityScanListener {

        public Stub() {
            // Ties the descriptor to this object so that same-process lookups in asInterface
            // return the Stub directly.
            attachInterface(this, "com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener");
        }

        public static class Proxy implements ISafeCleanAbilityScanListener {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onScanStarted() {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onCategoryFound(TrashClearCategory category) {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onTrashFound(int category, List<TrashInfo> trashInfoList) {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onScanPaused() {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onPathScanned(String path) {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onSizeCalculated(long size) {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onScanCompleted() {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onItemCounted(int category, long count) {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
            public void onScanStopped() {
            }
        }

        /**
         * Returns null for a null binder. A local object of another type registered under the same
         * descriptor is not cast; it is wrapped in a Proxy.
         */
        public static ISafeCleanAbilityScanListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener");
            if (iin == null || !(iin instanceof ISafeCleanAbilityScanListener)) {
                return new Proxy(obj);
            }
            return (ISafeCleanAbilityScanListener) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token check applies only to user call codes, because system transactions such as
            // the interface query carry no token. A mismatch makes enforceInterface throw a
            // SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener");
            }
            // Answers the system interface query with the descriptor so a remote caller can learn
            // which contract this binder serves.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener");
                return true;
            }
            switch (code) {
                case 1:
                    onScanStarted();
                    reply.writeNoException();
                    return true;
                case 2:
                    // The category arrives as a presence flag followed by its body, so a sender
                    // that wrote a null category produces a null argument here.
                    onCategoryFound(ParcelableReader.readParcelable(data, TrashClearCategory.CREATOR));
                    reply.writeNoException();
                    return true;
                case 3:
                    // The category int is read before the typed list because Java evaluates
                    // arguments left to right. The sender must write them in that same order, or
                    // the list is read from the wrong bytes.
                    onTrashFound(data.readInt(), data.createTypedArrayList(TrashInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case 4:
                    onScanPaused();
                    reply.writeNoException();
                    return true;
                case 5:
                    onPathScanned(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    onSizeCalculated(data.readLong());
                    reply.writeNoException();
                    return true;
                case 7:
                    onScanCompleted();
                    reply.writeNoException();
                    return true;
                case 8:
                    // The count is read as an int then a long; writing both as ints, for example,
                    // would leave the long reading past the data the sender wrote.
                    onItemCounted(data.readInt(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 9:
                    onScanStopped();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's base handling, which deals with the remaining
                    // system transactions and otherwise reports the code as not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Reads a Parcelable written with a leading presence flag, the mirror of a writer that puts 1
     * and the body, or 0 alone for null.
     */
    abstract class ParcelableReader {
        /**
         * Has no logic of its own and always delegates to readNullableParcelable.
         */
        public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            return readNullableParcelable(parcel, creator);
        }

        public static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // A flag of 0 returns null and consumes only that int. Any nonzero flag hands the rest
            // to the creator; for example, a parcel holding 1 and then a category body yields that
            // category.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    class Default implements ISafeCleanAbilityScanListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onCategoryFound(TrashClearCategory cleanCategory) {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onItemCounted(int category, long count) {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onPathScanned(String path) {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onScanCompleted() {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onScanPaused() {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onScanStarted() {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onScanStopped() {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onSizeCalculated(long size) {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityScanListener
        public void onTrashFound(int trashCategory, List<TrashInfo> trashInfoList) {
        }
    }
}
