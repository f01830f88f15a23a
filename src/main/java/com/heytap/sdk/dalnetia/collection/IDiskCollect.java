/*
 * Binder interface to a disk collection service. A client starts collection for a module with a
 * list of DiskCollectParams and registers an ICollectCallback for that module to hear results. It
 * can also cancel, query status, ask whether a module is collected, or hand over a list of Uris
 * directly. Stub decodes transaction codes 1 to 7 into these methods in declaration order, Proxy
 * encodes the same calls, and Default answers 0 or false to everything. Booleans travel as an int,
 * 1 for true and 0 for false, and Proxy treats any nonzero value as true.
 */
package com.heytap.sdk.dalnetia.collection;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDiskCollect extends IInterface {

    /**
     * paramsList is expected to hold DiskCollectParams, since the Stub rebuilds it with that
     * class's CREATOR. The meaning of the returned int is left to the implementation; Default
     * always returns 0, and Proxy returns 0 when the transaction throws.
     */
    int startCollect(String module, List paramsList);

    /**
     * The callback crosses the process boundary as a binder and is turned back into an
     * ICollectCallback by that interface's Stub.asInterface.
     */
    boolean registerCallback(ICollectCallback callback, String module);

    boolean unregisterCallback(ICollectCallback callback);

    boolean cancelCollect(String module);

    int getStatus(String module);

    boolean isCollected(String module);

    /**
     * Unlike startCollect, this takes bare Uris with no module name and no per-file metadata.
     */
    boolean collectFiles(List uriList);

    abstract class Stub extends Binder implements IDiskCollect {
        public Stub() {
            attachInterface(this, "com.heytap.sdk.dalnetia.collection.IDiskCollect");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes map in order: 1 startCollect, 2 registerCallback, 3 unregisterCallback, 4
         * cancelCollect, 5 getStatus, 6 isCollected, 7 collectFiles. Proxy uses the same numbers,
         * and changing one side alone sends calls to the wrong method.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    String module = data.readString();
                    // A null list written by Proxy arrives here as null, so startCollect sees
                    // either null or a list of DiskCollectParams.
                    List fileParamList = data.createTypedArrayList(DiskCollectParams.CREATOR);
                    int startResult = this.startCollect(module, fileParamList);
                    reply.writeNoException();
                    reply.writeInt(startResult);
                    return true;
                case 2:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    // Java evaluates arguments left to right, so the binder is read before the
                    // module string, which is the order Proxy writes them. A null binder becomes a
                    // null callback through asInterface.
                    boolean result = this.registerCallback(ICollectCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    // Example: a true result is written as 1, and Proxy's readInt() != 0 turns
                    // that 1 back into true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    // For a remote binder, asInterface builds a new Proxy on each call, so the
                    // object passed here is not the instance given to registerCallback; only its
                    // asBinder() value matches the earlier one.
                    boolean result2 = this.unregisterCallback(ICollectCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result2 ? 1 : 0);
                    return true;
                case 4:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    boolean result3 = this.cancelCollect(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result3 ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    // The status int is passed back unchanged; its values come from the
                    // implementation.
                    int code1 = this.getStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(code1);
                    return true;
                case 6:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    boolean collected = this.isCollected(data.readString());
                    reply.writeNoException();
                    reply.writeInt(collected ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    // Elements are rebuilt with Uri.CREATOR, matching the Uri list that Proxy
                    // writes for code 7.
                    List uriList = data.createTypedArrayList(Uri.CREATOR);
                    boolean b = this.collectFiles(uriList);
                    reply.writeNoException();
                    reply.writeInt(b ? 1 : 0);
                    return true;
                // Replies with the descriptor without checking a token, because this framework
                // query carries none.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side encoder. It declares no constructor, so remote starts null and has to be
         * assigned before any method is called. Each call then writes the token and arguments,
         * transacts synchronously and reads back the result.
         */
        public static class Proxy implements IDiskCollect {
            public IBinder remote;

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int startCollect(String module, List paramsList) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    // The module is written before the list to match the Stub's read order.
                    data.writeString(module);
                    data.writeTypedList(paramsList);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The result is read only after readException, because on failure the reply
                    // holds the exception record in place of the int.
                    return reply.readInt();
                } catch (RemoteException e) {
                    // the remote process is gone; fall back to the default result
                    return 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean registerCallback(ICollectCallback callback, String module) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    // A null callback is sent as a null binder, which the Stub turns back into a
                    // null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(module);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    // the remote process is gone; fall back to the default result
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(ICollectCallback callback) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    // the remote process is gone; fall back to the default result
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean cancelCollect(String module) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    data.writeString(module);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    // the remote process is gone; fall back to the default result
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus(String module) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    data.writeString(module);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    // The service's int is returned as is, so a real status of 0 cannot be told
                    // apart from the 0 returned when the call throws.
                    return reply.readInt();
                } catch (RemoteException e) {
                    // the remote process is gone; fall back to the default result
                    return 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCollected(String module) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    data.writeString(module);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    // the remote process is gone; fall back to the default result
                    return false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean collectFiles(List uriList) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.IDiskCollect");
                    // Only the Uri list is sent; this transaction has no module argument.
                    data.writeTypedList(uriList);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    // the remote process is gone; fall back to the default result
                    return false;
                } finally {
                    // The finally block also runs after the return inside try, so the pooled
                    // Parcels are released on success and failure alike.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
    /**
     * No-op implementation: every query answers 0 or false and asBinder is null, the same values
     * Proxy returns when a transaction throws RemoteException.
     */
    class Default implements IDiskCollect {
        public Default() {
        }

        public IBinder asBinder() {
            return null;
        }

        @Override
        public int startCollect(String module, List paramsList) {
            return 0;
        }

        @Override
        public boolean registerCallback(ICollectCallback callback, String module) {
            return false;
        }

        @Override
        public boolean unregisterCallback(ICollectCallback callback) {
            return false;
        }

        @Override
        public boolean cancelCollect(String module) {
            return false;
        }

        @Override
        public int getStatus(String module) {
            return 0;
        }

        @Override
        public boolean isCollected(String module) {
            return false;
        }

        @Override
        public boolean collectFiles(List uriList) {
            return false;
        }
    }


}
