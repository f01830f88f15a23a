/*
 * Receives device-search results as a Binder stub and only logs them. It holds no state.
 */
package com.oplus.cast.service.sdk.router;

import android.util.Log;

import com.oplus.cast.service.sdk.IDeviceSearchListener;

import java.util.List;

public class OCDeviceSearchListener extends IDeviceSearchListener.Stub {
    private static final String TAG = "OCDeviceSearchListener";

    @Override // com.oplus.cast.service.sdk.IDeviceSearchListener
    public void onDevicesFound(int serviceType, List deviceList) {
        // The debug line is written on every call, before the null-or-empty check. serviceType is
        // never read.
        Log.d(TAG, "onDeviceSearched " + ((Object) null) + "/" + this);
        // Only a non-empty result has anything to deliver
        if (deviceList != null && deviceList.size() != 0) {
            Log.e(TAG, "mDeviceSearchListener is NULL");
        }
    }
}
