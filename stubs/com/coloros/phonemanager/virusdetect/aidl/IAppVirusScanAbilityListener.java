/*
 * Stand-in for the phone manager's virus-scan result listener binder interface (see
 * IAppVirusScanAbility): the callbacks AppScanManager implements.
 */
package com.coloros.phonemanager.virusdetect.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAppVirusScanAbilityListener extends IInterface {
    void onScanResult(String scannedAppPkg, boolean isVirus, boolean isVirusEngineVersionExpired, boolean isSysApp);

    void onError(int errorCode, String pkg, String caller);

    abstract class Stub extends Binder implements IAppVirusScanAbilityListener {
        public Stub() {
            attachInterface(this, "com.coloros.phonemanager.virusdetect.aidl.IAppVirusScanAbilityListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
