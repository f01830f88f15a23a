/*
 * Declares a Binder callback contract with two notifications, clean started and clean finished,
 * plus the plumbing that carries them between processes. A receiving process subclasses Stub. Its
 * onTransact checks the interface token and maps transaction code 1 to onCleanStarted and code 2
 * to onCleanFinished, answering each with an empty success reply. asInterface turns an IBinder
 * into the local Stub when one lives in the same process, or wraps it in Proxy otherwise. Default
 * is a do-nothing implementation whose asBinder returns null.
 */
package com.coloros.clear.aidl.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISafeCleanAbilityCleanListener extends IInterface {
    void onCleanFinished();

    void onCleanStarted();

    public static abstract class Stub extends Binder implements ISafeCleanAbilityCleanListener {

        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this binder return this
            // object, which is what lets asInterface hand back the Stub itself instead of a Proxy
            // in the same process.
            attachInterface(this, "com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener");
        }

        public static class Proxy implements ISafeCleanAbilityCleanListener {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener
            public void onCleanStarted() {
            }

            @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener
            public void onCleanFinished() {
            }
        }

        /**
         * A null binder yields null, not a Proxy, so callers must null-check the result.
         */
        public static ISafeCleanAbilityCleanListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener");
            // The instanceof test keeps a local object registered under the same descriptor but of
            // another type from being cast; such an object is reached through a Proxy instead.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISafeCleanAbilityCleanListener)) {
                return new Proxy(iBinder);
            }
            return (ISafeCleanAbilityCleanListener) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token, so the check is limited
            // to them; enforceInterface throws a SecurityException when the caller's token names
            // another interface.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener");
                return true;
            } else if (code == 1) {
                onCleanStarted();
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onCleanFinished();
                reply.writeNoException();
                return true;
            }
        }
    }

    class Default implements ISafeCleanAbilityCleanListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener
        public void onCleanFinished() {
        }

        @Override // com.coloros.clear.aidl.service.ISafeCleanAbilityCleanListener
        public void onCleanStarted() {
        }
    }
}
