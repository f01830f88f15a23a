/*
 * Receiving side of the callback binder, which registers itself under its descriptor and decodes
 * incoming transactions.
 */
package com.velvatra.thumbnail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OfficeCallbackAidlStub extends Binder implements OfficeCallbackAidlInterface {
    public OfficeCallbackAidlStub() {
        // Attaching lets queryLocalInterface return this object directly to callers in the same
        // process.
        attachInterface(this, "com.yozo.aidl.IOfficeCallbackAidlInterface");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only user call codes have their token checked; a mismatched token makes enforceInterface
        // throw SecurityException.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.yozo.aidl.IOfficeCallbackAidlInterface");
        }
        // Answers a descriptor query without touching the data parcel.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.yozo.aidl.IOfficeCallbackAidlInterface");
            return true;
        } else if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        } else {
            // The reads must follow the caller's write order: an int, then three strings. The call
            // then requires this object to be a YozoLoadServiceConnection, or the cast throws
            // ClassCastException.
            int action = data.readInt();
            String first = data.readString();
            // The second string argument is not used
            data.readString();
            String third = data.readString();
            ((YozoLoadServiceConnection) this).notifyActionEvent(action, first, third);
            // Marks success so that the caller's readException returns normally.
            reply.writeNoException();
            return true;
        }
    }
}
