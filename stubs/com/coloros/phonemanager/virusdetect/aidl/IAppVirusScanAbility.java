/*
 * Stand-in for the phone manager's app virus-scan binder interface (a service of another program,
 * absent on this machine): the members AppScanManager calls. asInterface answers only a binder of
 * this process.
 */
package com.coloros.phonemanager.virusdetect.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAppVirusScanAbility extends IInterface {
    void registerListener(IAppVirusScanAbilityListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IAppVirusScanAbility {
        private static final String DESCRIPTOR = "com.coloros.phonemanager.virusdetect.aidl.IAppVirusScanAbility";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppVirusScanAbility asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppVirusScanAbility ? (IAppVirusScanAbility) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
