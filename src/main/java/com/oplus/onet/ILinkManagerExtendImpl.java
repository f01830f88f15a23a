package com.oplus.onet;

import android.os.Bundle;

import app.log2.SdkLogger2;

import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetDevice;

/**
 * Relays link events from the service to the extended SDK's single LinkCallback, and reports the
 * pending registration as done when the service pings.
 */
public class ILinkManagerExtendImpl extends ILinkManager.Stub {
    public final LinkCallbackExtendImpl linkCallbackExtend;
    public final boolean initialized;
    public final InitCallback initCallback;

    public ILinkManagerExtendImpl(LinkCallbackExtendImpl linkCallbackExtend, boolean initialized, InitCallback initCallback) {
        this.linkCallbackExtend = linkCallbackExtend;
        this.initialized = initialized;
        this.initCallback = initCallback;
    }

    @Override
    public final void updateDevice(ONetDevice oNetDevice, Bundle bundle) {
        linkCallbackExtend.linkCallback.onDeviceDisconnected(oNetDevice, new Bundle());
    }

    @Override
    public final void notifyStateChange(ONetDevice oNetDevice, int i, Bundle bundle) {
        linkCallbackExtend.onError(oNetDevice, i);
    }

    @Override
    public final void connectDevice(ONetDevice oNetDevice, Bundle bundle) {
        linkCallbackExtend.linkCallback.onDeviceConnected(oNetDevice, new Bundle());
    }

    @Override
    public final int queryLinkState(ONetDevice oNetDevice, int i) {
        return linkCallbackExtend.linkCallback.onPairTypeReceived(oNetDevice, i);
    }

    @Override
    public final byte[] getData(int i, int i2, Bundle bundle) {
        return linkCallbackExtend.linkCallback.onPairData(i, i2, new Bundle());
    }

    @Override
    public final void ping() {
        if (!initialized || initCallback == null) {
            return;
        }
        try {
            initCallback.onInitSuccess();
        } catch (Exception e) {
            SdkLogger2.debug("SdkONetImplExtend", "onLinkManagerReady: Exception:" + e);
        }
    }

    @Override
    public final void updateDeviceState(ONetDevice oNetDevice, boolean z, Bundle bundle) {
    }
}
