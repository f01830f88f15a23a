/*
 * Defines a Binder callback through which a sync operation reports back: onStatus carries a single
 * status code, and onResult carries a status code and a message. A Stub subclass receives calls in
 * onTransact, which checks the interface token, reads arguments in the order they were written and
 * dispatches them. A Proxy turns each call into a blocking transact on a remote binder.
 * IMessageSyncService.Stub wraps the binder sent with sendMessage or syncMap through asInterface.
 * This Proxy has no default fallback and does not check the result of transact.
 */
package com.oplus.owork.api;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Callback interface for synchronization operations
 *
 */
public interface ISyncResponseCallback extends android.os.IInterface {
    void onStatus(int status);

    void onResult(int status, String msg);

    abstract class Stub extends android.os.Binder implements ISyncResponseCallback {
        /**
         * Both sides must agree on this token, because enforceInterface checks every incoming call
         * against it.
         */
        private static final String DESCRIPTOR = "com.oplus.owork.api.ISyncResponseCallback";
        static final int TRANSACTION_onStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object so that asInterface returns it directly in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local Stub for a binder from this process, and a new Proxy
         * otherwise.
         */
        public static ISyncResponseCallback asInterface(android.os.IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ISyncResponseCallback)) {
                return (ISyncResponseCallback) iin;
            }
            return new ISyncResponseCallback.Stub.Proxy(obj);
        }

        @Override public android.os.IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    // onStatus sends only an int, so nothing else is read before dispatching.
                    int status = data.readInt();

                    onStatus(status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    // The status is read before the message, matching Proxy.onResult.
                    String msg = data.readString();

                    onResult(status, msg);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements ISyncResponseCallback {
            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return remote;
            }

            @Override public void onStatus(int status) {
                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // The returned boolean is ignored; readException still rethrows whatever
                    // exception the remote side wrote.
                    remote.transact(Stub.TRANSACTION_onStatus, data, reply, 0);
                    reply.readException();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                } finally {
                    if (null != reply) {
                        reply.recycle();
                    }
                    if (null != data) {
                        data.recycle();
                    }
                }
            }

            @Override public void onResult(int status, String msg) {
                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeString(msg);
                    remote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                } finally {
                    if (null != reply) {
                        reply.recycle();
                    }
                    if (null != data) {
                        data.recycle();
                    }
                }
            }

            // Rethrows checked exceptions such as RemoteException without declaring them
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The original throwable propagates unchanged; the declared return type only lets
                // the call sites use throw.
                throw (T) thrown;
            }
        }
    }

    /**
     * Does nothing on either callback and returns null from asBinder, since no binder backs it.
     */
    class Default implements ISyncResponseCallback {
        @Override public void onStatus(int code) {}
        @Override public void onResult(int code, String message) {}
        @Override public android.os.IBinder asBinder() { return null; }
    }
}
