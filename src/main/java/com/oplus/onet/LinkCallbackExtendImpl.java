/*
 * Wraps a LinkCallback so the two-argument onError logs the code and device, then forwards both
 * with a new empty Bundle.
 */
package com.oplus.onet;

import android.os.Bundle;

import app.log2.SdkLogger2;

import com.oplus.onet.device.ONetDevice;

public final class LinkCallbackExtendImpl {
    public LinkCallback linkCallback;

    public LinkCallbackExtendImpl(LinkCallback linkCallback) {
        this.linkCallback = linkCallback;
    }

    public final void onError(ONetDevice oNetDevice, int i) {
        // A null device throws NullPointerException here, before anything is forwarded.
        SdkLogger2.debug("LinkCallbackExtendImpl", "onError :errorCode=" + i + ", dvd=" + oNetDevice.toString());
        this.linkCallback.onError(oNetDevice, i, new Bundle());
    }
}
