/*
 * Turns an IBinder into OfficeAidlInterface: null stays null, a local object already implementing
 * the interface is returned directly, and any other binder is wrapped in OfficeAidlProxy.
 */
package com.velvatra.thumbnail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class OfficeAidlStub extends Binder implements OfficeAidlInterface {
    public static OfficeAidlInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.yozo.aidl.IOfficeAidlInterface");
        return (queryLocalInterface == null || !(queryLocalInterface instanceof OfficeAidlInterface)) ? new OfficeAidlProxy(iBinder) : (OfficeAidlInterface) queryLocalInterface;
    }
}
