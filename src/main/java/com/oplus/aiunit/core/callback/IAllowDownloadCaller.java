/*
 * Defines a Binder interface with two void calls, confirmDownload and cancelDownload, that take no
 * arguments. Proxy sends only the interface token under the method's code and then reads back an
 * exception marker; Stub checks the token, runs the matching method and writes the no-exception
 * marker. Neither call carries a result, so each reply holds only that marker. Default implements
 * both calls as empty methods.
 */
package com.oplus.aiunit.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAllowDownloadCaller extends IInterface {
    void cancelDownload() throws RemoteException;

    void confirmDownload() throws RemoteException;

    public abstract class Stub extends Binder implements IAllowDownloadCaller {
        /**
         * Sent by writeInterfaceToken and checked by enforceInterface, so both sides must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.oplus.aiunit.core.callback.IAllowDownloadCaller";
        /**
         * Stub and Proxy share these codes: 1 selects confirmDownload and 2 selects
         * cancelDownload.
         */
        static final int TRANSACTION_cancelDownload = 2;
        static final int TRANSACTION_confirmDownload = 1;

        /**
         * Returns null for a null binder, the local object when one is registered under the
         * descriptor in this process, and otherwise a Proxy.
         */
        public static IAllowDownloadCaller asInterface(IBinder iB) {
            if (iB == null) {
                return null;
            }
            IInterface iIQueryLocalInterface = iB.queryLocalInterface(DESCRIPTOR);
            if (iIQueryLocalInterface != null && (iIQueryLocalInterface instanceof IAllowDownloadCaller)) {
                return (IAllowDownloadCaller) iIQueryLocalInterface;
            }
            return new Proxy(iB);
        }

        public static IAllowDownloadCaller getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registration lets asInterface return this object directly to same-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // The interface query is answered with the descriptor and no token check; other codes
            // are checked against 1 and 2, and anything else goes to Binder.
            if (i != IBinder.INTERFACE_TRANSACTION) {
                if (i == TRANSACTION_confirmDownload) {
                    parcel.enforceInterface(DESCRIPTOR);
                    confirmDownload();
                    // Written even though there is no result, because the proxy's readException
                    // expects this marker.
                    parcel2.writeNoException();
                    return true;
                }
                if (i == TRANSACTION_cancelDownload) {
                    parcel.enforceInterface(DESCRIPTOR);
                    cancelDownload();
                    parcel2.writeNoException();
                    return true;
                }
                return super.onTransact(i, parcel, parcel2, i2);
            }
            parcel2.writeString(DESCRIPTOR);
            return true;
        }

        public static class Proxy implements IAllowDownloadCaller {
            /**
             * Static and shared by all proxies; it stays null unless code assigns it.
             */
            public static IAllowDownloadCaller sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder iB) {
                this.mRemote = iB;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.aiunit.core.callback.IAllowDownloadCaller
            public void confirmDownload() throws RemoteException {
                // Both parcels are pooled and recycled in finally, whether the call returns or
                // throws.
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 make the call synchronous, so the caller waits for the receiver; if
                    // the receiver does not handle the code and a fallback is set, the fallback
                    // runs and no reply is read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_confirmDownload, parcelObtain, parcelObtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().confirmDownload();
                    } else {
                        // Rethrows an exception that the receiver reported; otherwise the call
                        // returns normally.
                        parcelObtain2.readException();
                    }
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }

            @Override // com.oplus.aiunit.core.callback.IAllowDownloadCaller
            public void cancelDownload() throws RemoteException {
                Parcel parcelObtain = Parcel.obtain();
                Parcel parcelObtain2 = Parcel.obtain();
                try {
                    parcelObtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Uses the same fallback rule as confirmDownload.
                    if (!this.mRemote.transact(Stub.TRANSACTION_cancelDownload, parcelObtain, parcelObtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelDownload();
                    } else {
                        parcelObtain2.readException();
                    }
                } finally {
                    parcelObtain2.recycle();
                    parcelObtain.recycle();
                }
            }
        }
    }

    /**
     * Both calls do nothing and asBinder returns null, so no Binder stands behind this object.
     */
    class Default implements IAllowDownloadCaller {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.aiunit.core.callback.IAllowDownloadCaller
        public void cancelDownload() {}

        @Override // com.oplus.aiunit.core.callback.IAllowDownloadCaller
        public void confirmDownload() {}
    }
}
