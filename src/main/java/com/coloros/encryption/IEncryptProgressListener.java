/*
 * Declares a Binder callback contract for encryption progress: a start signal, a progress int, and
 * a finish carrying a result and an extra int. Stub.onTransact checks the interface token, maps
 * codes 1 to 3 to onEncryptStart, onEncryptProgress and onEncryptFinished, and writes an empty
 * success reply. EncyptionInterface's Stub passes the binder received with encryptFiles through
 * this asInterface, so a remote listener arrives as a Proxy. Default ignores every event and has a
 * null binder.
 */
package com.coloros.encryption;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEncryptProgressListener extends IInterface {
    void onEncryptFinished(int result, int extra);

    void onEncryptProgress(int progress);

    void onEncryptStart();

    public static abstract class Stub extends Binder implements IEncryptProgressListener {

        public Stub() {
            // Tying the descriptor to this object lets asInterface return the Stub itself for
            // callers in the same process.
            attachInterface(this, "com.coloros.encryption.IEncryptProgressListener");
        }

        public static class Proxy implements IEncryptProgressListener {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.encryption.IEncryptProgressListener
            public void onEncryptStart() {
            }

            @Override // com.coloros.encryption.IEncryptProgressListener
            public void onEncryptProgress(int progress) {
            }

            @Override // com.coloros.encryption.IEncryptProgressListener
            public void onEncryptFinished(int result, int extra) {
            }
        }

        /**
         * Returns null for a null binder. A local object of another type under the same descriptor
         * is wrapped in a Proxy rather than cast.
         */
        public static IEncryptProgressListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.coloros.encryption.IEncryptProgressListener");
            if (iin == null || !(iin instanceof IEncryptProgressListener)) {
                return new Proxy(obj);
            }
            return (IEncryptProgressListener) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user call codes, because system codes carry none; a
            // mismatch makes enforceInterface throw a SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.coloros.encryption.IEncryptProgressListener");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.coloros.encryption.IEncryptProgressListener");
                return true;
            } else if (code == 1) {
                onEncryptStart();
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                // Progress is a single int; no range is enforced here, so the value passes through
                // exactly as sent.
                onEncryptProgress(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 3) {
                // Codes other than 1 to 3 and the interface query go to Binder's base handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // The two ints are read as result then extra, by left-to-right argument order, so
                // the sender must write them in that order.
                onEncryptFinished(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
        }
    }

    class Default implements IEncryptProgressListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.coloros.encryption.IEncryptProgressListener
        public void onEncryptFinished(int result, int extra) {
        }

        @Override // com.coloros.encryption.IEncryptProgressListener
        public void onEncryptProgress(int progress) {
        }

        @Override // com.coloros.encryption.IEncryptProgressListener
        public void onEncryptStart() {
        }
    }
}
