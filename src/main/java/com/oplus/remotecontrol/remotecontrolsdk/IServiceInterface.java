/*
 * Defines a two-method binder contract and both ends of it. A caller holding an IBinder goes
 * through Stub.asInterface, which returns the local object when it lives in the same process and a
 * Proxy otherwise. The Proxy writes the interface token, three strings and an optional Bundle into
 * a Parcel and transacts with code 1002 or 1003. Stub.onTransact reads the same fields in the same
 * order and calls the service's implementation. Default implements both methods with fixed
 * answers, false or null.
 */
package com.oplus.remotecontrol.remotecontrolsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IServiceInterface extends IInterface {

    /**
     * Encodes a nullable Parcelable as an int presence marker, 1 or 0, followed by the object's
     * own fields only when the marker is 1; the read side must see the same layout.
     */
    abstract class ParcelHelper {
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableValue(parcel, creator);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeParcelableValue(parcel, parcelable, flags);
        }

        public static Object readParcelableValue(Parcel parcel, Parcelable.Creator creator) {
            // A zero marker yields null without touching the creator, so a null Bundle survives
            // the round trip.
            Object createFromParcel = parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
            return createFromParcel;
        }

        public static void writeParcelableValue(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements IServiceInterface {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly instead of a Proxy.
            attachInterface(this, "com.oplus.remotecontrol.remotecontrolsdk.IServiceInterface");
        }

        public static IServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.oplus.remotecontrol.remotecontrolsdk.IServiceInterface");
            // A missing or foreign local interface means the binder lives in another process, so
            // calls are wrapped in a Proxy that marshals them.
            if (iin == null || !(iin instanceof IServiceInterface)) {
                return new Proxy(obj);
            }
            return (IServiceInterface) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // User transaction codes must start with the descriptor token the Proxy wrote;
            // enforceInterface consumes it, so the argument reads below begin at the first string.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.oplus.remotecontrol.remotecontrolsdk.IServiceInterface");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.oplus.remotecontrol.remotecontrolsdk.IServiceInterface");
                return true;
            } else if (code == 1002) {
                // Arguments are read in exactly the order the Proxy wrote them: appid, sn,
                // commandId, then the marker-prefixed Bundle.
                Bundle _result = sendCommandForResult(data.readString(), data.readString(), data.readString(), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                // Flag 1 marks the Bundle as a return value; a null result is sent as marker 0 and
                // reaches the caller as null.
                ParcelHelper.writeParcelable(reply, _result, 1);
                return true;
            } else if (code != 1003) {
                return super.onTransact(code, data, reply, flags);
            } else {
                boolean _result2 = sendCommand(data.readString(), data.readString(), data.readString(), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false, matching the Proxy's
                // nonzero test.
                reply.writeInt(_result2 ? 1 : 0);
                return true;
            }
        }

        public static class Proxy implements IServiceInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Bundle sendCommandForResult(String appid, String sn, String commandId, Bundle data) {
                try {
                    Bundle _result;
                    // Both parcels come from a shared pool and are recycled in the finally block,
                    // even when transact or reading the reply throws.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.IServiceInterface");
                        _data.writeString(appid);
                        _data.writeString(sn);
                        _data.writeString(commandId);
                        ParcelHelper.writeParcelable(_data, data, 0);
                        this.remote.transact(1002, _data, _reply, 0);
                        // Rethrows any exception the remote implementation reported, before the
                        // result is read, so a failure never returns a half-read Bundle.
                        _reply.readException();
                        _result = (Bundle) ParcelHelper.readParcelable(_reply, Bundle.CREATOR);
                        return _result;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable undeclared) {
                    // RemoteException and any other throwable escape unchanged, even though this
                    // method declares none; the throw only satisfies the compiler, since the
                    // helper never returns.
                    throw rethrowUnchecked(undeclared);
                }
            }

            public boolean sendCommand(String appid, String sn, String commandId, Bundle data) {
                try {
                    boolean _result;
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.oplus.remotecontrol.remotecontrolsdk.IServiceInterface");
                        _data.writeString(appid);
                        _data.writeString(sn);
                        _data.writeString(commandId);
                        ParcelHelper.writeParcelable(_data, data, 0);
                        this.remote.transact(1003, _data, _reply, 0);
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable undeclared) {
                    throw rethrowUnchecked(undeclared);
                }
            }

            // Rethrows any throwable (e.g. RemoteException) without it having to be declared.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    /**
     * Implements every method without a binder: sendCommand answers false, and
     * sendCommandForResult and asBinder both answer null.
     */
    public static class Default implements IServiceInterface {
        public boolean sendCommand(String appid, String sn, String commandId, Bundle data) {
            return false;
        }

        public Bundle sendCommandForResult(String appid, String sn, String commandId, Bundle data) {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    boolean sendCommand(String str, String str2, String str3, Bundle bundle);

    Bundle sendCommandForResult(String str, String str2, String str3, Bundle bundle);
}
