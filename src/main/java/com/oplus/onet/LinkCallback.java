/*
 * Receives device connect, disconnect and error events, and answers pair-data and pair-type
 * queries with returned values.
 */
package com.oplus.onet;

import android.os.Bundle;

import com.oplus.onet.device.ONetDevice;

public interface LinkCallback {
    void onDeviceConnected(ONetDevice oNetDevice, Bundle bundle);

    void onDeviceDisconnected(ONetDevice oNetDevice, Bundle bundle);

    void onError(ONetDevice oNetDevice, int i, Bundle bundle);

    byte[] onPairData(int i, int i2, Bundle bundle);

    int onPairTypeReceived(ONetDevice oNetDevice, int i);
}
