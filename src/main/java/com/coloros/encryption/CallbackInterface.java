/*
 * Declares a Binder callback contract with one method, onResult, that carries a single int.
 * Stub.onTransact checks the interface token, reads the int for code 1 and calls onResult, then
 * writes an empty success reply. asInterface returns the local Stub or wraps a remote binder in a
 * Proxy, and Default ignores the result and has a null binder.
 */
package com.coloros.encryption;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackInterface extends IInterface {
    void onResult(int result);

    public static abstract class Stub extends Binder implements CallbackInterface {

        public Stub() {
            // Registering the descriptor lets same-process lookups return this Stub instead of a
            // Proxy.
            attachInterface(this, "com.coloros.encryption.CallbackInterface");
        }

        public static class Proxy implements CallbackInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.encryption.CallbackInterface
            public void onResult(int result) {
            }
        }

        public static CallbackInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null lookup result, or a local object of another type, leads to a Proxy rather
            // than a cast.
            IInterface iin = obj.queryLocalInterface("com.coloros.encryption.CallbackInterface");
            if (iin == null || !(iin instanceof CallbackInterface)) {
                return new Proxy(obj);
            }
            return (CallbackInterface) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes are token-checked, because system codes carry no token; a
            // mismatch makes enforceInterface throw a SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.coloros.encryption.CallbackInterface");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.coloros.encryption.CallbackInterface");
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onResult(data.readInt());
                reply.writeNoException();
                return true;
            }
        }
    }

    class Default implements CallbackInterface {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.coloros.encryption.CallbackInterface
        public void onResult(int result) {
        }
    }
}
