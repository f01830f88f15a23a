/*
 * Defines a Binder interface with five calls and both ends of its wire protocol. A client gets an
 * object from Stub.asInterface; across processes this is a Proxy, which writes the interface token
 * and arguments into a Parcel, sends them under a fixed transaction code from 1 to 5, and reads
 * the reply. On the service side, Stub.onTransact checks the token, unpacks the same fields in the
 * same order and calls the implementation. A ParamPackage argument travels both ways: it is sent
 * with a presence flag, and the service's copy is written back into the caller's object.
 */
package com.oplus.rensalia.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import com.oplus.aiunit.core.IUnit;

public interface IService extends IInterface {
    IUnit acquireUnit(ParamPackage paramPackage);

    int queryParams(ParamPackage paramPackage);

    void reportStrings(List list) throws RemoteException;

    void sendPayload(int i, int i2, String str, byte[] bArr) throws RemoteException;

    int submitParams(ParamPackage paramPackage) throws RemoteException;

    /**
     * Service-side base: a concrete service extends it and implements the five methods, and
     * incoming transactions reach those methods through onTransact.
     */
    public static abstract class Stub extends Binder implements IService {
        public Stub() {
            // Registering itself under the descriptor lets queryLocalInterface in asInterface
            // return this object directly to callers in the same process.
            attachInterface(this, "com.oplus.rensalia.core.IService");
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process,
         * and otherwise a Proxy that marshals every call.
         */
        public static IService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.oplus.rensalia.core.IService");
            if (local != null && local instanceof IService) {
                return (IService) local;
            }
            return new Proxy(binder);
        }

        public static IService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ParamPackage param;
            switch (code) {
                // Answers the framework's interface query with the descriptor that clients check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.oplus.rensalia.core.IService");
                    return true;
                case 1:
                    // Throws a SecurityException when the token written by the Proxy does not
                    // match this descriptor; the four fields are then read in the order
                    // Proxy.sendPayload wrote them.
                    data.enforceInterface("com.oplus.rensalia.core.IService");
                    sendPayload(data.readInt(), data.readInt(), data.readString(), data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 2: {
                    data.enforceInterface("com.oplus.rensalia.core.IService");
                    // A leading 0 int means the caller passed null, so no ParamPackage is read and
                    // null reaches queryParams.
                    param = data.readInt() != 0 ? ParamPackage.CREATOR.createFromParcel(data) : null;
                    int result = queryParams(param);
                    reply.writeNoException();
                    // The reply layout is exception marker, result, then a presence flag and the
                    // possibly changed ParamPackage; Proxy.queryParams reads it in exactly this
                    // order, so reordering here corrupts the reply.
                    reply.writeInt(result);
                    if (param != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // write as a value returned to the caller.
                        param.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.oplus.rensalia.core.IService");
                    param = data.readInt() != 0 ? ParamPackage.CREATOR.createFromParcel(data) : null;
                    int result = submitParams(param);
                    reply.writeNoException();
                    // Uses the same reply layout as case 2, which Proxy.submitParams reads in the
                    // same order.
                    reply.writeInt(result);
                    if (param != null) {
                        reply.writeInt(1);
                        param.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 4:
                    data.enforceInterface("com.oplus.rensalia.core.IService");
                    // Reads back the list that Proxy.reportStrings wrote with writeStringList.
                    reportStrings(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                case 5: {
                    data.enforceInterface("com.oplus.rensalia.core.IService");
                    param = data.readInt() != 0 ? ParamPackage.CREATOR.createFromParcel(data) : null;
                    IUnit unit = acquireUnit(param);
                    reply.writeNoException();
                    // A null unit is sent as a null binder; the proxy side turns the binder back
                    // into an IUnit with IUnit.Stub.asInterface.
                    reply.writeStrongBinder(unit != null ? unit.asBinder() : null);
                    if (param != null) {
                        reply.writeInt(1);
                        param.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side used when the service runs in another process; each method obtains two
         * Parcels and recycles both in a finally block, including on early return or exception.
         */
        public static class Proxy implements IService {
            /**
             * Fallback implementation consulted when transact returns false; while it is null, the
             * reply is read as if the call had been handled.
             */
            public static IService defaultImpl;
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void sendPayload(int i, int i2, String str, byte[] bArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.oplus.rensalia.core.IService");
                    data.writeInt(i);
                    data.writeInt(i2);
                    data.writeString(str);
                    data.writeByteArray(bArr);
                    // Transaction code 1 must match case 1 in onTransact, and readException
                    // rethrows any exception the service reported in the reply.
                    if (this.remote.transact(1, data, reply, 0) || IService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    // Reached only when transact returned false and a fallback is set; the call is
                    // repeated on the fallback with the same arguments.
                    IService.Stub.getDefaultImpl().sendPayload(i, i2, str, bArr);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryParams(ParamPackage param) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    int result;
                    try {
                        data.writeInterfaceToken("com.oplus.rensalia.core.IService");
                        // The 0 or 1 flag mirrors the presence check in case 2 of onTransact; the
                        // write flag 0 here is a plain write, not a return value.
                        if (param != null) {
                            data.writeInt(1);
                            param.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }

                        if (!this.remote.transact(2, data, reply, 0) && IService.Stub.getDefaultImpl() != null) {
                            return IService.Stub.getDefaultImpl().queryParams(param);
                        }

                        reply.readException();
                        result = reply.readInt();
                        // When the service echoes the package back, its contents are copied into
                        // the caller's object, so changes the service made become visible to the
                        // caller.
                        if (reply.readInt() != 0) {
                            param.readFromParcel(reply);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                    return result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void reportStrings(List list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.oplus.rensalia.core.IService");
                    // Sent under code 4; the service side reads the strings back with
                    // createStringArrayList.
                    data.writeStringList(list);
                    if (this.remote.transact(4, data, reply, 0) || IService.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    IService.Stub.getDefaultImpl().reportStrings(list);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IUnit acquireUnit(ParamPackage param) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    IUnit unit;
                    try {
                        data.writeInterfaceToken("com.oplus.rensalia.core.IService");
                        if (param != null) {
                            data.writeInt(1);
                            param.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }

                        if (!this.remote.transact(5, data, reply, 0) && IService.Stub.getDefaultImpl() != null) {
                            return IService.Stub.getDefaultImpl().acquireUnit(param);
                        }

                        reply.readException();
                        // The binder is read before the presence flag, following the order in
                        // which case 5 writes them.
                        unit = IUnit.Stub.asInterface(reply.readStrongBinder());
                        if (reply.readInt() != 0) {
                            param.readFromParcel(reply);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                    return unit;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public int submitParams(ParamPackage param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    label41:
                    {
                        data.writeInterfaceToken("com.oplus.rensalia.core.IService");
                        if (param != null) {
                            data.writeInt(1);
                            param.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }

                        // Code 3 reaches case 3 in onTransact; unlike queryParams and acquireUnit,
                        // this method declares RemoteException and lets it propagate directly.
                        boolean handled = this.remote.transact(3, data, reply, 0);
                        if (!handled && IService.Stub.getDefaultImpl() != null) {
                            return IService.Stub.getDefaultImpl().submitParams(param);
                        }

                        reply.readException();
                        result = reply.readInt();
                    }

                    // This flag read sits after the labelled block but still inside the try, so
                    // the finally block recycles both Parcels after it.
                    if (reply.readInt() != 0) {
                        param.readFromParcel(reply);
                    }

                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Rethrows a checked exception from a method that does not declare it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    /**
     * Implements every call without any IPC: asBinder gives no binder, the void calls do nothing,
     * and queryParams, submitParams and acquireUnit return 0 or null.
     */
    public static class Default implements IService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void sendPayload(int i, int i2, String str, byte[] bArr) {
        }

        @Override
        public int queryParams(ParamPackage paramPackage) {
            return 0;
        }

        @Override
        public void reportStrings(List list) {
        }

        @Override
        public IUnit acquireUnit(ParamPackage paramPackage) {
            return null;
        }

        @Override
        public int submitParams(ParamPackage paramPackage) {
            return 0;
        }
    }
}
