/*
 * Binder contract between a client and a remote service for checking, querying, pushing and
 * cancelling file work keyed by string ids. Stub is the receiving side: onTransact unpacks each
 * numbered call and dispatches it to the abstract methods. Proxy is the sending side, and it only
 * marshals queryFileResult. asInterface returns the local Stub when the caller is in the same
 * process and otherwise wraps the remote binder in a Proxy. Both sides must agree on the
 * descriptor token, the transaction code and the order in which arguments are written and read.
 */
package com.heytap.sdk.dalnetia;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IDalneTia extends IInterface {
    /**
     * Transaction 4: carries the FileInfoParams list and the callback's binder; results come back
     * through that callback rather than a return value.
     */
    void checkFileStatus(List fileInfoParams, IFileStatusCallback callback);

    void registerCallback(String id, IDalneTiaCallback callback);

    /**
     * Transaction 5: the FileBatch list is read before the id, so the sending side must keep that
     * order.
     */
    void pushFileBatches(List batches, String id);

    void cancelTask(String id);

    List queryFileStatus(List fileInfoParams);

    /**
     * Transaction 7, the only call Proxy sends; a null result travels as a 0 flag.
     */
    DalneTiaResult queryFileResult(List uris, String id) throws RemoteException;

    /**
     * Transaction 6: the returned Map goes through Parcel.writeMap, so its keys and values must be
     * types that Parcel can write.
     */
    Map getTaskInfo(String id);

    /**
     * Service side: a subclass implements the seven methods and hands this object out as the
     * IBinder; calls from other processes arrive in onTransact on Binder threads.
     */
    public static abstract class Stub extends Binder implements IDalneTia {

        public static class Proxy implements IDalneTia {

            /**
             * Static and shared by every Proxy; it is read only when transact returns false.
             */
            public static IDalneTia sDefaultImpl;
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public DalneTiaResult queryFileResult(List uris, String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must match the token Stub checks with enforceInterface, or the call is
                    // rejected.
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.IDalneTia");
                    // Stub rebuilds this list with createTypedArrayList(Uri.CREATOR), so every
                    // entry must be a Uri.
                    data.writeTypedList(uris);
                    data.writeString(id);
                    // Flags 0 make a two-way call that waits for the reply. If transact returns
                    // false and a default is set, that default answers instead; otherwise the
                    // reply is read as usual.
                    if (!this.remote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryFileResult(uris, id);
                    }
                    // Rethrows an exception that the service recorded; otherwise it consumes the
                    // marker that precedes the result.
                    reply.readException();
                    // A leading int of 0 means the service returned null; a nonzero value means a
                    // DalneTiaResult follows.
                    return reply.readInt() != 0 ? DalneTiaResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Only queryFileResult is sent through this proxy.
            @Override
            public void checkFileStatus(List fileInfoParams, IFileStatusCallback callback) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void registerCallback(String id, IDalneTiaCallback callback) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void pushFileBatches(List batches, String id) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void cancelTask(String id) {
                throw new UnsupportedOperationException();
            }

            @Override
            public List queryFileStatus(List fileInfoParams) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Map getTaskInfo(String id) {
                throw new UnsupportedOperationException();
            }
        }

        public Stub() {
            attachInterface(this, "com.heytap.sdk.dalnetia.IDalneTia");
        }

        /**
         * Null gives null. A same-process Stub found under the descriptor is returned as is, and
         * any other binder is wrapped in a new Proxy.
         */
        public static IDalneTia asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.heytap.sdk.dalnetia.IDalneTia");
            if (localInterface == null || !(localInterface instanceof IDalneTia)) {
                return new Proxy(binder);
            }
            return (IDalneTia) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case enforces the descriptor, reads the arguments in the sender's write order, then
         * writes the no-exception marker before any result; unknown codes fall through to Binder.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTia");
                        registerCallback(data.readString(), IDalneTiaCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTia");
                        cancelTask(data.readString());
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTia");
                        List fileStatus = queryFileStatus(data.createTypedArrayList(FileInfoParams.CREATOR));
                        reply.writeNoException();
                        reply.writeTypedList(fileStatus);
                        return true;
                    case 4:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTia");
                        checkFileStatus(data.createTypedArrayList(FileInfoParams.CREATOR), IFileStatusCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTia");
                        pushFileBatches(data.createTypedArrayList(FileBatch.CREATOR), data.readString());
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTia");
                        Map taskInfo = getTaskInfo(data.readString());
                        reply.writeNoException();
                        reply.writeMap(taskInfo);
                        return true;
                    case 7:
                        data.enforceInterface("com.heytap.sdk.dalnetia.IDalneTia");
                        DalneTiaResult result = queryFileResult(data.createTypedArrayList(Uri.CREATOR), data.readString());
                        reply.writeNoException();
                        // Mirrors what Proxy reads: 1 followed by the result's fields, or a lone 0
                        // for null.
                        if (result != null) {
                            reply.writeInt(1);
                            // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE;
                            // DalneTiaResult.writeToParcel does not look at flags.
                            result.writeToParcel(reply, 1);
                            return true;
                        }
                        reply.writeInt(0);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.heytap.sdk.dalnetia.IDalneTia");
                return true;
            }
        }

        public static IDalneTia getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Inert implementation: calls do nothing, queries return null and asBinder returns null.
     */
    public static class Default implements IDalneTia {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void checkFileStatus(List fileInfoParams, IFileStatusCallback callback) {
        }

        @Override
        public void registerCallback(String id, IDalneTiaCallback callback) {
        }

        @Override
        public void pushFileBatches(List batches, String id) {
        }

        @Override
        public void cancelTask(String id) {
        }

        @Override
        public List queryFileStatus(List fileInfoParams) {
            return null;
        }

        @Override
        public DalneTiaResult queryFileResult(List uris, String id) {
            return null;
        }

        @Override
        public Map getTaskInfo(String id) {
            return null;
        }
    }
}
