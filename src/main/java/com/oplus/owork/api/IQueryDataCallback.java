/*
 * Defines a Binder callback that carries query results back to a caller: onData delivers one key
 * and value, and onResult delivers a status code and a message. A Stub subclass receives these
 * calls in onTransact, which checks the token, reads each argument in the order the Proxy wrote it
 * and calls the matching method. A Proxy wraps a remote binder and sends each call as a blocking
 * transact. Unlike the IMessageSyncService proxy, this Proxy ignores the boolean that transact
 * returns and has no default fallback. IMessageSyncService.Stub builds one of these with
 * asInterface from the binder sent along with queryData.
 */
package com.oplus.owork.api;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Callback interface for data query results
 *
 */
public interface IQueryDataCallback extends android.os.IInterface {

    void onData(String key, String value);

    void onResult(int status, String msg);

    abstract class Stub extends android.os.Binder implements IQueryDataCallback {
        /**
         * Must equal the token the Proxy writes, since enforceInterface rejects any other.
         */
        private static final String DESCRIPTOR = "com.oplus.owork.api.IQueryDataCallback";
        /**
         * These codes belong to this interface only, so they may reuse the numbers
         * IMessageSyncService uses for its own calls.
         */
        static final int TRANSACTION_onData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null yields null, a binder from the same process yields the local Stub, and any other
         * binder yields a new Proxy.
         */
        public static IQueryDataCallback asInterface(android.os.IBinder obj) {
            if (obj == null) return null;
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IQueryDataCallback)) {
                return (IQueryDataCallback) iin;
            }
            return new IQueryDataCallback.Stub.Proxy(obj);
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

                case TRANSACTION_onData: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    // The key is read before the value, the order in which Proxy.onData writes
                    // them.
                    String result = data.readString();

                    onData(key, result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int status = data.readInt();
                    // The status int comes before the message, as Proxy.onResult writes them.
                    String msg = data.readString();

                    onResult(status, msg);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IQueryDataCallback {
            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return remote;
            }

            @Override public void onData(String key, String value) {
                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    // A blocking call with flags 0. Its boolean result is not checked, and
                    // readException then rethrows any exception the remote wrote into the reply.
                    remote.transact(Stub.TRANSACTION_onData, data, reply, 0);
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
                // Because the cast is unchecked, the throwable is rethrown unchanged; the return
                // type exists only so that callers can write throw.
                throw (T) thrown;
            }
        }
    }

    /**
     * Ignores both callbacks; asBinder returns null because no binder backs it.
     */
    class Default implements IQueryDataCallback {
        @Override public void onData(String key, String value) {}
        @Override public void onResult(int code, String message) {}
        @Override public android.os.IBinder asBinder() { return null; }
    }
}
