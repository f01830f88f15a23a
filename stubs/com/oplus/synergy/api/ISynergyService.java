/*
 * Stand-in for the synergy (PC connect) system service's binder contract (a service of the device,
 * outside this program and absent here). asInterface hands back only a service living in this
 * process; a remote binder gives null, which the clients treat as "service not there".
 * The README names it.
 */
package com.oplus.synergy.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ISynergyService extends IInterface {
    /** Registers the callback the service asks for files through. */
    void c3(ISynergyFileTransferCallback callback) throws RemoteException;

    /** Unregisters a file transfer callback. */
    void f5(ISynergyFileTransferCallback callback) throws RemoteException;

    /** Registers the callback the service answers requests through. */
    void f3(ISynergyResponseCallback callback) throws RemoteException;

    /** Unregisters a response callback. */
    void f2(ISynergyResponseCallback callback) throws RemoteException;

    /** Opens one file on the connected device; returns the service's result code. */
    int b1(FileInfo fileInfo) throws RemoteException;

    /** Drags files to the connected device; returns the service's result code. */
    int q(List fileInfoList) throws RemoteException;

    abstract class Stub extends Binder implements ISynergyService {
        public static final String DESCRIPTOR = "com.oplus.synergy.api.ISynergyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISynergyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISynergyService ? (ISynergyService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
