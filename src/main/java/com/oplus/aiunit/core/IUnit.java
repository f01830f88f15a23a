/*
 * Defines a Binder interface for a processing unit with three calls, configure, queryStatus and
 * processFrame, each returning an int. Stub is the receiving side: onTransact checks the interface
 * token, unmarshals the argument, calls the abstract method and writes the reply. Proxy is the
 * calling side: it writes the token and argument into pooled Parcels, transacts with the remote
 * binder, then reads any exception and the int result. processFrame treats its frame as in/out, so
 * the receiver writes the frame back and the proxy copies it into the caller's object.
 */
package com.oplus.aiunit.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnit extends IInterface {
    int configure(ConfigPackage configPackage) throws RemoteException;

    int processFrame(FramePackage framePackage) throws RemoteException;

    int queryStatus(String str) throws RemoteException;

    public abstract class Stub extends Binder implements IUnit {
        /**
         * Both sides must use the same token: writeInterfaceToken sends it, and enforceInterface
         * rejects transactions whose token differs.
         */
        private static final String DESCRIPTOR = "com.oplus.aiunit.core.IUnit";
        /**
         * Codes are shared by Stub and Proxy, so both sides must change together; processFrame is
         * 3 although it is declared second.
         */
        static final int TRANSACTION_configure = 1;
        static final int TRANSACTION_processFrame = 3;
        static final int TRANSACTION_queryStatus = 2;

        /**
         * Returns null for a null binder, the object itself when the Stub constructor registered
         * it in this process, and otherwise a Proxy that marshals each call.
         */
        public static IUnit asInterface(IBinder iB) {
            if (iB == null) {
                return null;
            }
            IInterface iIQueryLocalInterface = iB.queryLocalInterface(DESCRIPTOR);
            if (iIQueryLocalInterface != null && (iIQueryLocalInterface instanceof IUnit)) {
                return (IUnit) iIQueryLocalInterface;
            }
            return new Proxy(iB);
        }

        /**
         * Reads the static fallback shared by all proxies; it is null unless code assigns
         * Proxy.sDefaultImpl.
         */
        public static IUnit getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registers this object under the descriptor so that queryLocalInterface in asInterface
         * can hand it straight back to same-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            ConfigPackage configPackageCreateFromParcel;
            if (i != TRANSACTION_processFrame) {
                // The interface query answers with the descriptor and needs no token check.
                if (i == IBinder.INTERFACE_TRANSACTION) {
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                }
                switch (i) {
                    case 1:
                        parcel.enforceInterface(DESCRIPTOR);
                        // A leading int marks whether an object follows: 0 means the caller passed
                        // null, so configure receives null.
                        if (parcel.readInt() != 0) {
                            configPackageCreateFromParcel = ConfigPackage.CREATOR.createFromParcel(parcel);
                        } else {
                            configPackageCreateFromParcel = null;
                        }
                        int iConfigure = configure(configPackageCreateFromParcel);
                        // The no-exception marker must come before the result, because Proxy calls
                        // readException before readInt.
                        parcel2.writeNoException();
                        parcel2.writeInt(iConfigure);
                        return true;
                    case 2:
                        parcel.enforceInterface(DESCRIPTOR);
                        int iQueryStatus = queryStatus(parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeInt(iQueryStatus);
                        return true;
                    default:
                        // Unknown codes go to Binder, which handles its built-in codes and returns
                        // false for the rest.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            }
            parcel.enforceInterface(DESCRIPTOR);
            FramePackage framePackageCreateFromParcel = parcel.readInt() != 0 ? FramePackage.CREATOR.createFromParcel(parcel) : null;
            int iProcessFrame = processFrame(framePackageCreateFromParcel);
            parcel2.writeNoException();
            parcel2.writeInt(iProcessFrame);
            // The frame is an in/out argument: send its updated state back to the caller
            if (framePackageCreateFromParcel != null) {
                parcel2.writeInt(1);
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks this write as a
                // reply value rather than an argument.
                framePackageCreateFromParcel.writeToParcel(parcel2, 1);
            } else {
                parcel2.writeInt(0);
            }
            return true;
        }

        public static class Proxy implements IUnit {
            /**
             * Static and shared by every Proxy; it is consulted only when transact returns false.
             */
            public static IUnit sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder iB) {
                this.mRemote = iB;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.aiunit.core.IUnit
            public int configure(ConfigPackage configPackage) throws RemoteException {
                // Request and reply parcels come from the pool and go back in the finally block,
                // even if the call throws.
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (configPackage != null) {
                        parcelObtain.writeInt(1);
                        // Flag 0 marks an argument write; the receiver reads the same 1/0 marker
                        // before it unmarshals.
                        configPackage.writeToParcel(parcelObtain, 0);
                    } else {
                        parcelObtain.writeInt(0);
                    }
                    // transact returns false when the receiver did not handle the code; only then,
                    // and only if a fallback is set, the call runs on the default implementation
                    // instead.
                    if (!this.mRemote.transact(Stub.TRANSACTION_configure, parcelObtain, parcelObtain2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().configure(configPackage);
                    }
                    // Rethrows any exception the receiver wrote, then reads the int in the order
                    // the Stub wrote it.
                    parcelObtain2.readException();
                    return parcelObtain2.readInt();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override // com.oplus.aiunit.core.IUnit
            public int queryStatus(String str) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The string goes out with no presence flag, since writeString also encodes
                    // null.
                    parcelObtain.writeString(str);
                    if (!this.mRemote.transact(Stub.TRANSACTION_queryStatus, parcelObtain, parcelObtain2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryStatus(str);
                    }
                    parcelObtain2.readException();
                    return parcelObtain2.readInt();
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override // com.oplus.aiunit.core.IUnit
            public int processFrame(FramePackage framePackage) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (framePackage != null) {
                        parcelObtain.writeInt(1);
                        framePackage.writeToParcel(parcelObtain, 0);
                    } else {
                        parcelObtain.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_processFrame, parcelObtain, parcelObtain2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().processFrame(framePackage);
                    }
                    parcelObtain2.readException();
                    // Reply order: exception marker, int result, then the frame flag and the
                    // frame.
                    int i = parcelObtain2.readInt();
                    if (parcelObtain2.readInt() != 0) {
                        // Copies the receiver's updated frame into the caller's own object in
                        // place; the flag is 1 only when the call sent a non-null frame.
                        framePackage.readFromParcel(parcelObtain2);
                    }
                    return i;
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }
        }
    }

    /**
     * Every call returns 0 and asBinder returns null, so no Binder stands behind it; it fits the
     * type of Proxy.sDefaultImpl.
     */
    class Default implements IUnit {
        @Override // com.oplus.aiunit.core.IUnit
        public int configure(ConfigPackage configPackage) {
            return 0;
        }

        @Override // com.oplus.aiunit.core.IUnit
        public int queryStatus(String str) {
            return 0;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.aiunit.core.IUnit
        public int processFrame(FramePackage framePackage) {
            return 0;
        }
    }
}
