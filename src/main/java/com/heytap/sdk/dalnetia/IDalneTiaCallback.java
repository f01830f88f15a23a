/*
 * Binder interface through which a service calls back into a client about individual Uris and
 * about an overall status change. The client subclasses Stub and passes it to
 * IDalneTia.registerCallback. Incoming calls are unpacked in Stub.onTransact and dispatched to the
 * five abstract methods. Proxy only wraps a remote binder, and Default ignores every call.
 */
package com.heytap.sdk.dalnetia;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress and outcome notifications from the cloud disk service, registered through
 * IDalneTia.registerCallback. Codes: 1 onStatusChanged, 2 onProgress, 3 onCancelled, 4 onFailed,
 * 5 onSuccess.
 */
public interface IDalneTiaCallback extends IInterface {
    /**
     * Receiving side: a subclass implements the five callbacks, and each incoming transaction is
     * dispatched on a Binder thread, so implementations must not assume the main thread.
     */
    public static abstract class Stub extends Binder implements IDalneTiaCallback {

        public static class Proxy implements IDalneTiaCallback {
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // Callbacks are only received through Stub, never sent through this proxy.
            @Override
            public void onCancelled(Uri uri) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void onFailed(Uri uri, String message) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void onProgress(Uri uri, double progress) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void onStatusChanged(boolean success, int status) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void onSuccess(Uri uri) {
                throw new UnsupportedOperationException();
            }
        }

        public Stub() {
            attachInterface(this, "com.heytap.sdk.dalnetia.IDalneTiaCallback");
        }

        /**
         * IDalneTia.Stub uses this when unpacking registerCallback. A null binder gives null, a
         * same-process Stub is returned directly, and anything else becomes a Proxy whose callback
         * methods all throw.
         */
        public static IDalneTiaCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.heytap.sdk.dalnetia.IDalneTiaCallback");
            if (localInterface == null || !(localInterface instanceof IDalneTiaCallback)) {
                return new Proxy(binder);
            }
            return (IDalneTiaCallback) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case enforces the descriptor, reads the arguments in the sender's write order and
         * writes a no-exception reply.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Starts null so that a Uri whose presence flag is 0 reaches the callback as null;
                // cases 2 to 5 share this variable.
                Uri uri = null;
                switch (code) {
                    case 1:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTiaCallback");
                        // Java evaluates arguments left to right, so the first int becomes
                        // success, where any nonzero value is true (2 gives true), and the second
                        // is passed on unchanged as status.
                        onStatusChanged(data.readInt() != 0, data.readInt());
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTiaCallback");
                        // Presence flag: a nonzero value means a Uri follows. The double is read
                        // afterwards either way, so a sender must write the flag, then the
                        // optional Uri, then the progress.
                        if (data.readInt() != 0) {
                            uri = Uri.CREATOR.createFromParcel(data);
                        }
                        onProgress(uri, data.readDouble());
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTiaCallback");
                        if (data.readInt() != 0) {
                            uri = Uri.CREATOR.createFromParcel(data);
                        }
                        onCancelled(uri);
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTiaCallback");
                        if (data.readInt() != 0) {
                            uri = Uri.CREATOR.createFromParcel(data);
                        }
                        // The message is read after the optional Uri, so it must be written last.
                        onFailed(uri, data.readString());
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTiaCallback");
                        if (data.readInt() != 0) {
                            uri = Uri.CREATOR.createFromParcel(data);
                        }
                        onSuccess(uri);
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.heytap.sdk.dalnetia.IDalneTiaCallback");
                return true;
            }
        }
    }

    /**
     * Ignores every notification and has no binder, since asBinder returns null.
     */
    public static class Default implements IDalneTiaCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCancelled(Uri uri) {
        }

        @Override
        public void onFailed(Uri uri, String message) {
        }

        @Override
        public void onProgress(Uri uri, double progress) {
        }

        @Override
        public void onStatusChanged(boolean success, int status) {
        }

        @Override
        public void onSuccess(Uri uri) {
        }
    }

    /**
     * Any Uri parameter can be null when the sender wrote a 0 presence flag.
     */
    void onCancelled(Uri uri);

    void onFailed(Uri uri, String message);

    void onProgress(Uri uri, double progress);

    void onStatusChanged(boolean success, int status);

    void onSuccess(Uri uri);
}
