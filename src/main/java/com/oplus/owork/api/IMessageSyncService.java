/*
 * Defines a Binder interface through which a client sends messages, pushes string maps and asks a
 * service for data, and reads back a version string and a count. A client turns an IBinder into an
 * instance with Stub.asInterface. It gets the local Stub object when the binder is in the same
 * process, or a Proxy otherwise. Each Proxy method writes its arguments into a Parcel and calls
 * transact with a fixed code, and the remote Stub.onTransact reads them back in the same order and
 * calls the matching abstract method. Results of sendMessage, syncMap and queryData come back
 * through the passed ISyncResponseCallback or IQueryDataCallback binders, and a Proxy hands
 * unhandled transactions to the shared static defaultImpl when one is set.
 */
package com.oplus.owork.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * Interface for the Message Synchronization Service
 *
 */
public interface IMessageSyncService extends IInterface {

    // ====================== 核心 API ======================
    /**
     * Sends a message to the service
     * @param account Account the message belongs to
     * @param payload Message content
     * @param callback Async result listener
     */
    void sendMessage(String account, String payload, ISyncResponseCallback callback);

    /**
     * Sends a map of string key-value pairs to the service
     * @param updates Key-value pairs, may be null
     * @param callback Async operation handler
     */
    void syncMap(Map updates, ISyncResponseCallback callback);

    /**
     * Queries data for a key; the result arrives through the callback
     * @param property Key to query
     * @param callback Result processor
     */
    void queryData(String property, IQueryDataCallback callback);

    // ====================== 工具接口 ======================
    /** Get the version string reported by the service */
    String getVersion();

    /** Get the count reported by the service */
    int getCount();

    // ====================== 实现类 ======================
    abstract class Stub extends Binder implements IMessageSyncService {
        /**
         * Every Proxy call writes this as its interface token, and enforceInterface in onTransact
         * checks it, so both sides must use the same string; attachInterface also registers this
         * Stub under it.
         */
        private static final String DESCRIPTOR = "com.oplus.owork.api.IMessageSyncService";
        /**
         * Proxy and Stub share these transaction codes. They need not follow method order, but
         * each must stay unique and identical on both sides, because the receiving side dispatches
         * only on the number.
         */
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_syncMap = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_queryData = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getCount = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // binder is used inside the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. When the binder belongs to this process, it returns the
         * local object, so calls reach the implementation directly without parceling. Otherwise it
         * returns a new Proxy that forwards each call over transact.
         */
        public static IMessageSyncService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IMessageSyncService)) {
                return (IMessageSyncService) iin;
            }
            return new IMessageSyncService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query by writing DESCRIPTOR, without reading anything from
                // data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_sendMessage: {
                    // Throws if the caller's token differs from DESCRIPTOR, before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    String payload = data.readString();
                    // The callback binder is read last because the Proxy writes it after both
                    // strings; a null binder yields a null callback.
                    ISyncResponseCallback callback = ISyncResponseCallback.Stub.asInterface(data.readStrongBinder());

                    sendMessage(account, payload, callback);
                    // Written only after sendMessage returns, so the caller's readException sees
                    // success only once the call has finished here.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncMap: {
                    data.enforceInterface(DESCRIPTOR);
                    int size = data.readInt();
                    // A size of -1 marks a null map sent by the Proxy. IntStream.range(0, -1) is
                    // empty, so no entry is read and updates stays null. For a map holding one
                    // pair the size is 1, and exactly one key and value are read.
                    Map<String, String> updates = size < 0 ? null : new HashMap<String, String>();
                    IntStream.range(0, size).forEach(i -> readStringEntry(data, updates, i));
                    // Read after all entries, matching the Proxy's write order: size, key and
                    // value pairs, then the binder.
                    ISyncResponseCallback callback = ISyncResponseCallback.Stub.asInterface(data.readStrongBinder());

                    syncMap(updates, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryData: {
                    data.enforceInterface(DESCRIPTOR);
                    String property = data.readString();
                    IQueryDataCallback callback = IQueryDataCallback.Stub.asInterface(data.readStrongBinder());

                    queryData(property, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // The exception header is written before the string because the Proxy reads
                    // them in that order.
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                }
                case TRANSACTION_getCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int count = getCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }
                default: {
                    // Binder's own handling covers other system codes and returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IMessageSyncService {
            /**
             * Every Proxy shares this field. When it is set, it receives calls whose transact
             * returns false, and it is read through getDefaultImpl.
             */
            public static IMessageSyncService defaultImpl;
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public IBinder asBinder() {
                return remote;
            }

            @Override public void sendMessage(String account, String payload, ISyncResponseCallback callback) {
                Parcel data = null;
                Parcel reply = null;
                try {
                    // Parcels come from a pool and are returned in finally; the null checks there
                    // cover obtain failing before assignment.
                    data = Parcel.obtain();
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(account);
                    data.writeString(payload);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // With flags 0 this is a blocking two-way call that returns after the remote
                    // onTransact has run.
                    boolean status = remote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);

                    // A false result means the remote did not handle the code. The call then goes
                    // to defaultImpl if one is set; otherwise readException runs on the reply as
                    // usual.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().sendMessage(account, payload, callback);
                        return;
                    }
                    reply.readException();
                } catch (Throwable thrown) {
                    // RemoteException and any other throwable leave this method unchanged, even
                    // though sendMessage declares none.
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

            @Override public void syncMap(Map updates, ISyncResponseCallback callback) {
                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writing -1 for a null map lets the Stub tell it apart from an empty map,
                    // which writes 0 and no entries.
                    data.writeInt((updates == null) ? -1 : updates.size());
                    if (updates != null) {
                        // Each key and value must be a String or null, or the casts below throw
                        // ClassCastException. Entries are written in the map's iteration order.
                        for (Object item : updates.entrySet()) {
                            Map.Entry entry = (Map.Entry) item;
                            data.writeString((String) entry.getKey());
                            data.writeString((String) entry.getValue());
                        }
                    }

                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean status = remote.transact(Stub.TRANSACTION_syncMap, data, reply, 0);

                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().syncMap(updates, callback);
                        return;
                    }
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

            @Override public int getCount() {
                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = remote.transact(Stub.TRANSACTION_getCount, data, reply, 0);

                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCount();
                    }
                    reply.readException();
                    // readException comes first because the Stub writes the exception header
                    // before the int.
                    return reply.readInt();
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

            @Override public void queryData(String property, IQueryDataCallback callback) {
                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(property);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean status = remote.transact(Stub.TRANSACTION_queryData, data, reply, 0);

                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().queryData(property, callback);
                        return;
                    }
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

            @Override public String getVersion() {
                Parcel data = null;
                Parcel reply = null;
                try {
                    data = Parcel.obtain();
                    reply = Parcel.obtain();

                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = remote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);

                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getVersion();
                    }
                    reply.readException();
                    return reply.readString();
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
                // The cast is unchecked, so the original throwable is thrown as is. The
                // RuntimeException return type only lets callers write throw rethrow(...) so that
                // the compiler sees the path end.
                throw (T) thrown;
            }
        }

        public static void readStringEntry(Parcel in, Map out, int index) {
            // Reads the key first, then its value, matching the Proxy's write order; a repeated
            // key keeps the last value read.
            out.put(in.readString(), in.readString());
        }

        public static IMessageSyncService getDefaultImpl() {
            // Returns the shared static field, which stays null until something assigns it.
            return IMessageSyncService.Stub.Proxy.defaultImpl;
        }
    }

    /**
     * No-op implementation: its void methods do nothing, getVersion returns null, getCount returns
     * 0, and asBinder returns null because no binder backs it.
     */
    class Default implements IMessageSyncService {
        @Override public void sendMessage(String account, String payload, ISyncResponseCallback callback) {}
        @Override public void syncMap(Map updates, ISyncResponseCallback callback) {}
        @Override public void queryData(String property, IQueryDataCallback callback) {}
        @Override public String getVersion() { return null; }
        @Override public int getCount() { return 0; }
        @Override public IBinder asBinder() { return null; }
    }
}
