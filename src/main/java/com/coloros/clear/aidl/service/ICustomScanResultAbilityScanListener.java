/*
 * Defines the callback interface a scanner uses to report errors, per-file results and completion,
 * with Default, Stub and Proxy classes. Stub.asInterface returns a Stub attached in this process
 * directly, or wraps a remote binder in a Proxy. Stub.onTransact maps transaction 1 to onError, 2
 * to onScanResult and 3 to onScanFinished, reading arguments in the order the parameters are
 * declared.
 */
package com.coloros.clear.aidl.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomScanResultAbilityScanListener extends IInterface {
    void onError(int errorCode);

    void onScanFinished();

    void onScanResult(String path, long size, String techType, String pkgName, byte[] data);

    /**
     * Implementation whose methods do nothing and whose asBinder returns null.
     */
    public static class Default implements ICustomScanResultAbilityScanListener {
        @Override // com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
        public void onError(int errorCode) {
        }

        @Override // com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
        public void onScanFinished() {
        }

        @Override // com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
        public void onScanResult(String path, long size, String techType, String pkgName, byte[] data) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ICustomScanResultAbilityScanListener {
        /**
         * Must match the token the calling side writes, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener";

        public Stub() {
            // Lets queryLocalInterface return this object within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in, null out; a binder from another process answers queryLocalInterface with null
         * and is wrapped in a Proxy.
         */
        public static ICustomScanResultAbilityScanListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICustomScanResultAbilityScanListener)) {
                return new Proxy(obj);
            }
            return (ICustomScanResultAbilityScanListener) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Checks the interface token only for user-defined codes, before any argument is read.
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
                // Arguments are read as path, size, techType, pkgName, then a byte array, so the
                // sender must write them in that order; createByteArray gives null when a null
                // array was written.
                onScanResult(data.readString(), data.readLong(), data.readString(), data.readString(), data.createByteArray());
                reply.writeNoException();
                return true;
            } else if (code != 3) {
                // Codes other than 1 to 3 go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                onScanFinished();
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements ICustomScanResultAbilityScanListener {
            /**
             * Binder of the remote listener.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
            public void onError(int errorCode) {
            }

            @Override // com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
            public void onScanFinished() {
            }

            @Override // com.coloros.clear.aidl.service.ICustomScanResultAbilityScanListener
            public void onScanResult(String path, long size, String techType, String pkgName, byte[] data) {
            }
        }
    }
}
