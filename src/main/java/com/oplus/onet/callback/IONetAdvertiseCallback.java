/*
 * Defines a Binder callback contract that carries advertising lifecycle notifications (started,
 * updated, stopped, error) and per-device requests (connect, authenticate, event, status) between
 * processes. A caller gets an implementation through Stub.asInterface. That returns the local
 * object when the binder lives in the same process, and otherwise wraps the binder in a Proxy.
 * Each Proxy method writes its arguments into a Parcel as a presence flag followed by the object,
 * then sends a numbered transaction. Stub.onTransact reads the same layout, in the same order,
 * before calling the receiver's implementation. The four int-returning methods send a result back,
 * and the event and status calls also send their Bundle back so the caller sees what the receiver
 * changed.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.onet.device.ONetDevice;

/**
 * Bundle payloads carry the advertise and device data. The shown code gives the int results no
 * fixed meaning, except that Default returns 0 for each of them.
 */
public interface IONetAdvertiseCallback extends IInterface {

    void onAdvertiseStarted(Bundle bundle) throws RemoteException;

    void onAdvertiseUpdated(Bundle bundle) throws RemoteException;

    void onAdvertiseStopped(Bundle bundle) throws RemoteException;

    void onAdvertiseError(Bundle bundle) throws RemoteException;

    int onConnectRequest(ONetDevice oNetDevice, ONetConnectMessage oNetConnectMessage) throws RemoteException;

    int onAuthenticate(ONetDevice oNetDevice, ONetAuthenticateMessage oNetAuthenticateMessage) throws RemoteException;

    int onDeviceEvent(ONetDevice oNetDevice, Bundle bundle) throws RemoteException;

    /**
     * The int argument travels as a raw int placed between the device and the bundle in the
     * parcel, and the receiver gets it unchanged.
     */
    int onDeviceStatus(ONetDevice oNetDevice, int i, Bundle bundle) throws RemoteException;

    /**
     * Receiver-side base class. Subclasses implement the eight callbacks, and incoming
     * transactions reach them through onTransact, which unpacks the arguments and writes the
     * reply.
     */
    abstract class Stub extends Binder implements IONetAdvertiseCallback {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to
            // same-process callers, so asInterface can hand it back directly with no parcel
            // marshalling.
            attachInterface(this, "com.oplus.onet.callback.IONetAdvertiseCallback");
        }

        /**
         * A null binder yields null rather than a Proxy, so callers must null-check the result.
         */
        public static IONetAdvertiseCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
            // The instanceof check keeps a local object registered under the same descriptor but
            // of another type from being cast. Such a binder is treated as remote and wrapped in a
            // Proxy.
            if (localInterface == null || !(localInterface instanceof IONetAdvertiseCallback)) {
                return new Proxy(binder);
            }
            return (IONetAdvertiseCallback) localInterface;
        }

        /**
         * Returns the process-wide fallback kept on Proxy. It stays null until some code assigns
         * Proxy.sDefaultImpl.
         */
        public static IONetAdvertiseCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself. A Proxy returns the remote
            // binder instead.
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These locals start as null. They stay null when the sender wrote a 0 presence flag,
            // and the callback then receives null for that argument.
            Bundle bundle = null;
            ONetAuthenticateMessage authenticateMessage = null;
            ONetDevice connectDevice = null;
            Bundle statusBundle = null;
            ONetDevice authenticateDevice = null;
            // INTERFACE_TRANSACTION is the standard descriptor query. It is answered with the
            // descriptor string and never reaches a callback.
            if (code != INTERFACE_TRANSACTION) {
                // Codes map 1 started, 2 stopped, 3 updated, 4 error, 5 connect, 6 authenticate, 7
                // event, 8 status. They must match the numbers each Proxy method sends. Stopped is
                // 2 and updated is 3, which is the reverse of their declaration order, so
                // reordering the interface methods must not renumber them.
                switch (code) {
                    case 1:
                        // enforceInterface consumes the token written by writeInterfaceToken and
                        // rejects a parcel meant for another interface. It must come before any
                        // other read, or every later read would be shifted.
                        data.enforceInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
                        // Nonzero means a Bundle follows in the parcel, and zero means the sender
                        // passed null.
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        onAdvertiseStarted(bundle);
                        // writeNoException writes the success header that the Proxy's
                        // readException consumes. Without it, the caller would misread the reply.
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        onAdvertiseStopped(bundle);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        onAdvertiseUpdated(bundle);
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        onAdvertiseError(bundle);
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
                        if (data.readInt() != 0) {
                            // The device is read before the connect message because the Proxy
                            // writes them in that order. Each argument has its own presence flag.
                            connectDevice = ONetDevice.CREATOR.createFromParcel(data);
                        }
                        ONetConnectMessage connectMessage = data.readInt() != 0 ? ONetConnectMessage.CREATOR.createFromParcel(data) : null;
                        int connectResult = onConnectRequest(connectDevice, connectMessage);
                        reply.writeNoException();
                        // The result goes after the no-exception header, which is why the Proxy
                        // calls readException before readInt.
                        reply.writeInt(connectResult);
                        return true;
                    case 6:
                        data.enforceInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
                        if (data.readInt() != 0) {
                            authenticateDevice = ONetDevice.CREATOR.createFromParcel(data);
                        }
                        if (data.readInt() != 0) {
                            authenticateMessage = ONetAuthenticateMessage.CREATOR.createFromParcel(data);
                        }
                        // If the callback throws a RemoteException, no reply header or result is
                        // written here, and the exception propagates out of onTransact.
                        int authenticateResult = onAuthenticate(authenticateDevice, authenticateMessage);
                        reply.writeNoException();
                        reply.writeInt(authenticateResult);
                        return true;
                    case 7:
                        data.enforceInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
                        // The device flag and object come first, then the bundle flag and object.
                        // This mirrors the order in Proxy.onDeviceEvent.
                        ONetDevice eventDevice = data.readInt() != 0 ? ONetDevice.CREATOR.createFromParcel(data) : null;
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int eventResult = onDeviceEvent(eventDevice, bundle);
                        reply.writeNoException();
                        reply.writeInt(eventResult);
                        // The bundle is sent back after the result, so any changes the callback
                        // made to it reach the caller. Flag 1 is
                        // Parcelable.PARCELABLE_WRITE_RETURN_VALUE. A 0 marker tells the Proxy
                        // there is nothing to copy back.
                        if (bundle != null) {
                            reply.writeInt(1);
                            bundle.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 8:
                        data.enforceInterface("com.oplus.onet.callback.IONetAdvertiseCallback");
                        ONetDevice statusDevice = data.readInt() != 0 ? ONetDevice.CREATOR.createFromParcel(data) : null;
                        // The status int is read between the device and the bundle, matching the
                        // write order in Proxy.onDeviceStatus.
                        int status = data.readInt();
                        if (data.readInt() != 0) {
                            statusBundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int statusResult = onDeviceStatus(statusDevice, status, statusBundle);
                        reply.writeNoException();
                        reply.writeInt(statusResult);
                        // The status bundle is returned the same way as in the event case: a
                        // presence flag, then the possibly modified bundle.
                        if (statusBundle != null) {
                            reply.writeInt(1);
                            statusBundle.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    default:
                        // Unknown codes fall through to Binder's default handling instead of being
                        // treated as a callback.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.oplus.onet.callback.IONetAdvertiseCallback");
                return true;
            }
        }

        /**
         * Caller-side implementation. It turns each method call into a transaction on the held
         * binder, then decodes the reply.
         */
        public static class Proxy implements IONetAdvertiseCallback {
            /**
             * A fallback implementation shared by all proxies. It is used only when transact
             * returns false.
             */
            public static IONetAdvertiseCallback sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.onet.callback.IONetAdvertiseCallback
            public void onAdvertiseStarted(Bundle bundle) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // path, including when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.onet.callback.IONetAdvertiseCallback");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // When transact returns true, or when no fallback is set, readException runs
                    // and rethrows any exception reported by the remote side. Only when transact
                    // returns false and a fallback exists is the call routed to that local object,
                    // with the original arguments.
                    if (this.mRemote.transact(1, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onAdvertiseStarted(bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.onet.callback.IONetAdvertiseCallback
            public void onAdvertiseStopped(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.onet.callback.IONetAdvertiseCallback");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 is stopped. It has to agree with case 2 in onTransact, not with this
                    // method's position in the interface.
                    if (this.mRemote.transact(2, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onAdvertiseStopped(bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.onet.callback.IONetAdvertiseCallback
            public void onAdvertiseUpdated(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.onet.callback.IONetAdvertiseCallback");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 3 is updated, matching case 3 in onTransact.
                    if (this.mRemote.transact(3, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onAdvertiseUpdated(bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.onet.callback.IONetAdvertiseCallback
            public void onAdvertiseError(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.onet.callback.IONetAdvertiseCallback");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(4, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        getDefaultImpl().onAdvertiseError(bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.onet.callback.IONetAdvertiseCallback
            public int onConnectRequest(ONetDevice oNetDevice, ONetConnectMessage oNetConnectMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.onet.callback.IONetAdvertiseCallback");
                    // A null device is sent as a bare 0 flag with no object. The stub then passes
                    // null to the callback.
                    if (oNetDevice != null) {
                        data.writeInt(1);
                        oNetDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (oNetConnectMessage != null) {
                        data.writeInt(1);
                        oNetConnectMessage.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(5, data, reply, 0) || getDefaultImpl() == null) {
                        // The header is consumed first, then the int result, in the order the stub
                        // wrote them.
                        reply.readException();
                        return reply.readInt();
                    }
                    // The fallback path runs only when the transaction was not handled and
                    // sDefaultImpl is set. For Default, this returns 0.
                    return getDefaultImpl().onConnectRequest(oNetDevice, oNetConnectMessage);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.onet.callback.IONetAdvertiseCallback
            public int onAuthenticate(ONetDevice oNetDevice, ONetAuthenticateMessage oNetAuthenticateMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.onet.callback.IONetAdvertiseCallback");
                    if (oNetDevice != null) {
                        data.writeInt(1);
                        oNetDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (oNetAuthenticateMessage != null) {
                        data.writeInt(1);
                        oNetAuthenticateMessage.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Authentication uses code 6. Its reply carries only the header and the int,
                    // with no object sent back.
                    if (this.mRemote.transact(6, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return getDefaultImpl().onAuthenticate(oNetDevice, oNetAuthenticateMessage);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.onet.callback.IONetAdvertiseCallback
            public int onDeviceStatus(ONetDevice oNetDevice, int i, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.onet.callback.IONetAdvertiseCallback");
                    if (oNetDevice != null) {
                        data.writeInt(1);
                        oNetDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The raw status int is written between the device and the bundle. The stub
                    // reads it back in the same position.
                    data.writeInt(i);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Status uses code 8 and event uses code 7, even though onDeviceStatus appears
                    // first in this class.
                    if (this.mRemote.transact(8, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                        int result = reply.readInt();
                        // A nonzero marker means the stub sent the bundle back, and readFromParcel
                        // overwrites the caller's Bundle in place. For example, if the receiver
                        // adds a key to the bundle, the caller's same Bundle object holds that key
                        // after this method returns.
                        if (reply.readInt() != 0) {
                            bundle.readFromParcel(reply);
                        }
                        return result;
                    }
                    // The fallback receives the caller's own bundle, so any changes it makes are
                    // visible directly, with no copy-back step.
                    return getDefaultImpl().onDeviceStatus(oNetDevice, i, bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.onet.callback.IONetAdvertiseCallback
            public int onDeviceEvent(ONetDevice oNetDevice, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.onet.callback.IONetAdvertiseCallback");
                    if (oNetDevice != null) {
                        data.writeInt(1);
                        oNetDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Event uses code 7, matching case 7 in onTransact, which also sends the
                    // bundle back after the result.
                    if (this.mRemote.transact(7, data, reply, 0) || getDefaultImpl() == null) {
                        reply.readException();
                        int result = reply.readInt();
                        if (reply.readInt() != 0) {
                            // As in onDeviceStatus, the returned bundle contents replace the
                            // caller's Bundle contents in place.
                            bundle.readFromParcel(reply);
                        }
                        return result;
                    }
                    return getDefaultImpl().onDeviceEvent(oNetDevice, bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation. Its void callbacks do nothing, its int callbacks return 0, and
     * asBinder returns null because no Binder backs it. This makes it usable as the Proxy
     * fallback.
     */
    class Default implements IONetAdvertiseCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.onet.callback.IONetAdvertiseCallback
        public void onAdvertiseError(Bundle bundle) {
        }

        @Override // com.oplus.onet.callback.IONetAdvertiseCallback
        public void onAdvertiseStarted(Bundle bundle) {
        }

        @Override // com.oplus.onet.callback.IONetAdvertiseCallback
        public void onAdvertiseStopped(Bundle bundle) {
        }

        @Override // com.oplus.onet.callback.IONetAdvertiseCallback
        public void onAdvertiseUpdated(Bundle bundle) {
        }

        @Override // com.oplus.onet.callback.IONetAdvertiseCallback
        public int onAuthenticate(ONetDevice oNetDevice, ONetAuthenticateMessage oNetAuthenticateMessage) {
            // Each int callback in Default returns 0 regardless of its arguments, including null
            // ones.
            return 0;
        }

        @Override // com.oplus.onet.callback.IONetAdvertiseCallback
        public int onConnectRequest(ONetDevice oNetDevice, ONetConnectMessage oNetConnectMessage) {
            return 0;
        }

        @Override // com.oplus.onet.callback.IONetAdvertiseCallback
        public int onDeviceEvent(ONetDevice oNetDevice, Bundle bundle) {
            return 0;
        }

        @Override // com.oplus.onet.callback.IONetAdvertiseCallback
        public int onDeviceStatus(ONetDevice oNetDevice, int i, Bundle bundle) {
            return 0;
        }
    }
}
