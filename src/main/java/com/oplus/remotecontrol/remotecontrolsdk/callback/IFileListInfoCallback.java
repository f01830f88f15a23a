/*
 * Passes an int id and a list of RemoteFileInfoInternal objects to a receiver, then copies the
 * list back afterwards so the receiver's changes reach the caller. Proxy.onFileListInfo writes
 * both under code 5002. Once the receiver's onFileListInfo has returned, Stub.onTransact sends the
 * list back in the reply, and the Proxy overwrites the caller's list with it.
 */
package com.oplus.remotecontrol.remotecontrolsdk.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.remotecontrol.remotecontrolsdk.bean.RemoteFileInfoInternal;

import java.util.ArrayList;
import java.util.List;

public interface IFileListInfoCallback extends IInterface {

    /**
     * Encodes a list as -1 for null, or as the count followed by each element behind a 1 or 0
     * marker, which is the layout createTypedArrayList and readTypedList expect.
     */
    abstract class ParcelListHelper {
        public static void writeList(Parcel parcel, List list, int flags) {
            writeListItems(parcel, list, flags);
        }

        public static void writeListItems(Parcel parcel, List list, int flags) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            int N = list.size();
            parcel.writeInt(N);
            for (int i = 0; i < N; i++) {
                writeParcelable(parcel, (Parcelable) list.get(i), flags);
            }
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements IFileListInfoCallback {
        public Stub() {
            attachInterface(this, "com.oplus.remotecontrol.remotecontrolsdk.callback.IFileListInfoCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.remotecontrol.remotecontrolsdk.callback.IFileListInfoCallback");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.remotecontrol.remotecontrolsdk.callback.IFileListInfoCallback");
                return true;
            } else if (code != 5002) {
                return super.onTransact(code, data, reply, flags);
            } else {
                int _arg0 = data.readInt();
                // This list is a fresh copy in the receiving process; the receiver may change it
                // before it is sent back.
                ArrayList<RemoteFileInfoInternal> _arg1 = data.createTypedArrayList(RemoteFileInfoInternal.CREATOR);
                onFileListInfo(_arg0, _arg1);
                reply.writeNoException();
                // Written after the no-exception marker with flag 1, the return-value flag; a null
                // incoming list (-1) is echoed back as -1.
                ParcelListHelper.writeList(reply, _arg1, 1);
                return true;
            }
        }

        public static class Proxy implements IFileListInfoCallback {
            /**
             * Has to be assigned by the creator, as no constructor sets it.
             */
            public IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public void onFileListInfo(int id, List<RemoteFileInfoInternal> fileInfoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.callback.IFileListInfoCallback");
                    _data.writeInt(id);
                    ParcelListHelper.writeList(_data, fileInfoList, 0);
                    this.remote.transact(5002, _data, _reply, 0);
                    _reply.readException();
                    // readTypedList replaces the contents of fileInfoList with the returned items,
                    // so the argument must be a modifiable list; for example, a 3-item list that
                    // the receiver cut to 2 items ends with 2 items.
                    _reply.readTypedList(fileInfoList, RemoteFileInfoInternal.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Ignores the call and leaves the list untouched.
     */
    public static class Default implements IFileListInfoCallback {
        public void onFileListInfo(int id, List<RemoteFileInfoInternal> list) {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    void onFileListInfo(int i, List<RemoteFileInfoInternal> list) throws RemoteException;
}
