/*
 * Binder interface with a single call, getCount, carried as transaction code 4. Stub receives that
 * code on the serving side: it checks the interface token, calls getCount, and writes a
 * no-exception header followed by the int. Proxy does the reverse on the calling side, reading the
 * header and then the int. Default answers 0 without any binder.
 */
package com.heytap.tingle.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMaster extends IInterface {
    int getCount();

    /**
     * Subclasses supply getCount; the constructor registers the descriptor so an in-process
     * queryLocalInterface can return this object directly.
     */
    abstract class Stub extends Binder implements IMaster {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.heytap.tingle.ipc.IMaster");
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes other than 4 are either the descriptor query or handed to Binder's default
            // handling.
            if (i != 4) {
                // interface descriptor query
                if (i == IBinder.INTERFACE_TRANSACTION) {
                    parcel2.writeString("com.heytap.tingle.ipc.IMaster");
                    return true;
                }
                return super.onTransact(i, parcel, parcel2, i2);
            }
            // Rejects a request whose interface token does not match the descriptor.
            parcel.enforceInterface("com.heytap.tingle.ipc.IMaster");
            int count = getCount();
            // The header must come before the result so the proxy's readException and readInt read
            // them in that order.
            parcel2.writeNoException();
            parcel2.writeInt(count);
            return true;
        }

        public static class Proxy implements IMaster {
            /**
             * Assigned from outside, as Proxy declares no constructor; it must be non-null before
             * getCount is called.
             */
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int getCount() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.tingle.ipc.IMaster");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } catch (RemoteException e) {
                    return 0;
                } finally {
                    // Runs on every path, including the exception path, returning both parcels to
                    // the pool.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class Default implements IMaster {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int getCount() {
            return 0;
        }
    }
}
