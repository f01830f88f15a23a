/*
 * Binder interface with one call, checkPcConnection, which takes two strings and returns a
 * boolean. Stub receives the call and Proxy sends it. Both sides must agree on transaction code 1,
 * the descriptor string, and the argument order of device name then type. Default answers false
 * and has no binder.
 */
package com.oplus.filemanager.pcconnect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PCConnectServiceInterface extends IInterface {
    abstract class Stub extends Binder implements PCConnectServiceInterface {
        public Stub() {
            attachInterface(this, "com.oplus.filemanager.pcconnect.PCConnectServiceInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int flagSet) throws RemoteException {
            // Only call-range transactions carry an interface token, so the token is checked
            // before any argument is read.
            if (i >= IBinder.FIRST_CALL_TRANSACTION && i <= IBinder.LAST_CALL_TRANSACTION) {
                parcel.enforceInterface("com.oplus.filemanager.pcconnect.PCConnectServiceInterface");
            }
            if (i != IBinder.INTERFACE_TRANSACTION) {
                if (i != 1) {
                    return super.onTransact(i, parcel, parcel2, flagSet);
                }
                // Arguments are read in the order Proxy writes them, and the boolean goes back as
                // an int: 1 for true, 0 for false.
                boolean checkPcConnection = checkPcConnection(parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(checkPcConnection ? 1 : 0);
                return true;
            }
            parcel2.writeString("com.oplus.filemanager.pcconnect.PCConnectServiceInterface");
            return true;
        }

        public static class Proxy implements PCConnectServiceInterface {
            /**
             * The class has no constructor, so this field must be set before any call.
             */
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean checkPcConnection(String deviceName, String type) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.filemanager.pcconnect.PCConnectServiceInterface");
                    data.writeString(deviceName);
                    data.writeString(type);
                    // Flag 0 makes a blocking call. readException rethrows an exception reported
                    // by the Stub, and a RemoteException turns into false.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } catch (RemoteException e) {
                    return false;
                } finally {
                    // Both parcels come from the shared pool and are given back on every path,
                    // including the exception path.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean checkPcConnection(String deviceName, String type);

    class Default implements PCConnectServiceInterface {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean checkPcConnection(String deviceName, String type) {
            return false;
        }
    }
}
