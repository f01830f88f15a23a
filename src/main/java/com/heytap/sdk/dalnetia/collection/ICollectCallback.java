/*
 * Binder interface that reports collection progress back: onFilesCollected delivers a list of Uris
 * and onCollectFinished signals the end. Stub is the receiving side and turns transaction codes
 * into those calls. Proxy is the sending side; it writes each call into a Parcel and waits on
 * transact. Default does nothing. Both sides rely on the same descriptor string and on the codes 1
 * (finished) and 2 (files).
 */
package com.heytap.sdk.dalnetia.collection;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICollectCallback extends IInterface {

    void onFilesCollected(List files);

    void onCollectFinished();

    abstract class Stub extends Binder implements ICollectCallback {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // when the caller is in the same process.
            attachInterface(this, "com.heytap.sdk.dalnetia.collection.ICollectCallback");
        }

        public static ICollectCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.heytap.sdk.dalnetia.collection.ICollectCallback");
                // An in-process binder is returned as is, so calls stay direct method calls; any
                // other binder is wrapped in a Proxy that marshals each call.
                return (iin != null && iin instanceof ICollectCallback ? (ICollectCallback) iin : new Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token that Proxy writes, so a Parcel meant for
         * another interface throws SecurityException instead of being misread.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.ICollectCallback");
                    this.onCollectFinished();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.heytap.sdk.dalnetia.collection.ICollectCallback");
                    // Elements are rebuilt with Uri.CREATOR, so the sender's list must hold Uri
                    // objects; the raw List type does not enforce this.
                    List collectedFilesList = data.createTypedArrayList(Uri.CREATOR);
                    this.onFilesCollected(collectedFilesList);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.heytap.sdk.dalnetia.collection.ICollectCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ICollectCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onFilesCollected(List files) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.ICollectCallback");
                    // writeTypedList writes the size and then each element, matching
                    // createTypedArrayList on the Stub side; a null list goes out as size -1 and
                    // arrives as null.
                    data.writeTypedList(files);
                    // Flag 0 makes the call synchronous: this thread waits until the remote
                    // onTransact has filled the reply.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // the remote process is gone; nothing left to notify
                } finally {
                    // Both Parcels come from the shared pool and are returned here on every path,
                    // including when transact fails.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCollectFinished() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.sdk.dalnetia.collection.ICollectCallback");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // the remote process is gone; nothing left to notify
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder is null, for places that need a callback object but no
     * reaction.
     */
    class Default implements ICollectCallback {

        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onFilesCollected(List files) {
        }

        @Override
        public void onCollectFinished() {
        }
    }
}
