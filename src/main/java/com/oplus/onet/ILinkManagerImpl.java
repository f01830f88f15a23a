/*
 * Turns link-manager binder calls into LinkCallback events on the shared SdkONetImpl. updateDevice
 * becomes onDeviceDisconnected, notifyStateChange becomes onError, connectDevice becomes
 * onDeviceConnected, queryLinkState becomes onPairTypeReceived and getData becomes onPairData.
 * When SdkONetImpl.isDeInitialized is true, each call goes to every non-null entry of
 * linkCallbacks. Otherwise it goes only to the single linkCallback, and the call is just logged
 * when that is null. Forwarded calls get a new empty Bundle and never the incoming one. ping
 * reports readiness through the static SdkONetImpl.registerCallback, but only after the instance's
 * initialized flag is set.
 */
package com.oplus.onet;

import android.os.Bundle;

import app.log2.SdkLogger2;

import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetDevice;

import java.util.Iterator;

public class ILinkManagerImpl extends ILinkManager.Stub {
    /**
     * Read again on every event, so a change to its isDeInitialized flag, its callback list or its
     * single callback applies from the next event on.
     */
    public final SdkONetImpl sdkONetImpl;

    public ILinkManagerImpl(SdkONetImpl sdkONetImpl) {
        this.sdkONetImpl = sdkONetImpl;
    }

    /**
     * Reports the device as disconnected. A callback that throws here is not caught, so it stops
     * delivery to the later entries in the list and the exception reaches the binder caller.
     */
    @Override
    public final void updateDevice(ONetDevice oNetDevice, Bundle bundle) {
        if (this.sdkONetImpl.isDeInitialized) {
            SdkLogger2.debug("try", "support multi callback onDeviceDisconnected:" + this.sdkONetImpl.linkCallbacks.size());
            Iterator it = this.sdkONetImpl.linkCallbacks.iterator();
            while (it.hasNext()) {
                LinkCallback linkCallback = (LinkCallback) it.next();
                if (linkCallback == null) {
                    SdkLogger2.debug("try", "onDeviceDisconnected:linkCallback is null!");
                } else {
                    linkCallback.onDeviceDisconnected(oNetDevice, new Bundle());
                }
            }
        } else if (this.sdkONetImpl.linkCallback == null) {
            SdkLogger2.debug("try", "onDeviceDisconnected: Exception;");
        } else {
            this.sdkONetImpl.linkCallback.onDeviceDisconnected(oNetDevice, new Bundle());
        }
    }

    @Override
    public final void notifyStateChange(ONetDevice oNetDevice, int i, Bundle bundle) {
        // The try wraps the whole dispatch, so an exception from one onError aborts delivery to
        // any later callbacks in the list and is then only logged.
        try {
            if (this.sdkONetImpl.isDeInitialized) {
                SdkLogger2.debug("try", "support multi callback onDeviceDisconnected:" + this.sdkONetImpl.linkCallbacks.size());
                Iterator it = this.sdkONetImpl.linkCallbacks.iterator();
                while (it.hasNext()) {
                    LinkCallback linkCallback = (LinkCallback) it.next();
                    if (linkCallback == null) {
                        SdkLogger2.debug("try", "onError:linkCallback is null!");
                    } else {
                        linkCallback.onError(oNetDevice, i, new Bundle());
                    }
                }
            } else if (this.sdkONetImpl.linkCallback == null) {
                SdkLogger2.debug("try", "onError: Exception;");
            } else {
                this.sdkONetImpl.linkCallback.onError(oNetDevice, i, new Bundle());
            }
        } catch (Exception e) {
            SdkLogger2.debug("try", "onError: Exception:" + e.toString());
        }
    }

    @Override
    public final void connectDevice(ONetDevice oNetDevice, Bundle bundle) {
        if (this.sdkONetImpl.isDeInitialized) {
            SdkLogger2.debug("try", "support multi callback onDeviceConnected:" + this.sdkONetImpl.linkCallbacks.size());
            Iterator it = this.sdkONetImpl.linkCallbacks.iterator();
            while (it.hasNext()) {
                LinkCallback linkCallback = (LinkCallback) it.next();
                if (linkCallback == null) {
                    SdkLogger2.debug("try", "onDeviceConnected:linkCallback is null!");
                } else {
                    linkCallback.onDeviceConnected(oNetDevice, new Bundle());
                }
            }
        } else if (this.sdkONetImpl.linkCallback == null) {
            SdkLogger2.debug("try", "onDeviceConnected: Exception;");
        } else {
            this.sdkONetImpl.linkCallback.onDeviceConnected(oNetDevice, new Bundle());
        }
    }

    /**
     * Returns the pair type chosen by the callbacks. Every non-null callback is asked, but only
     * the answer of the last one is kept. For example, answers of 2 then 5 give 5.
     */
    @Override
    public final int queryLinkState(ONetDevice oNetDevice, int i) {
        if (this.sdkONetImpl.isDeInitialized) {
            SdkLogger2.debug("try", "support multi callback onPairTypeReceived:" + this.sdkONetImpl.linkCallbacks.size());
            // Stays 0 when the list is empty or holds only nulls, which is the same result as the
            // missing-callback branch below.
            int i2 = 0;
            Iterator it = this.sdkONetImpl.linkCallbacks.iterator();
            while (it.hasNext()) {
                LinkCallback linkCallback = (LinkCallback) it.next();
                if (linkCallback == null) {
                    SdkLogger2.debug("try", "onPairTypeReceived:linkCallback is null!");
                } else {
                    i2 = linkCallback.onPairTypeReceived(oNetDevice, i);
                }
            }
            return i2;
        } else if (this.sdkONetImpl.linkCallback != null) {
            return this.sdkONetImpl.linkCallback.onPairTypeReceived(oNetDevice, i);
        } else {
            SdkLogger2.debug("try", "onPairTypeReceived: Exception;");
            return 0;
        }
    }

    /**
     * Collects pair data from the callbacks. In list mode, the array from the last non-null
     * callback wins, and the result is null when none answered. In single mode with no callback,
     * the result is an empty array instead, so callers must handle both null and zero-length
     * results.
     */
    @Override
    public final byte[] getData(int i, int i2, Bundle bundle) {
        if (this.sdkONetImpl.isDeInitialized) {
            SdkLogger2.debug("try", "support multi callback onPairData:" + this.sdkONetImpl.linkCallbacks.size());
            byte[] bArr = null;
            Iterator it = this.sdkONetImpl.linkCallbacks.iterator();
            while (it.hasNext()) {
                LinkCallback linkCallback = (LinkCallback) it.next();
                if (linkCallback == null) {
                    SdkLogger2.debug("try", "onPairData:linkCallback is null!");
                } else {
                    bArr = linkCallback.onPairData(i, i2, new Bundle());
                }
            }
            return bArr;
        } else if (this.sdkONetImpl.linkCallback == null) {
            SdkLogger2.debug("try", "onPairData: Exception;");
            return new byte[0];
        } else {
            return this.sdkONetImpl.linkCallback.onPairData(i, i2, new Bundle());
        }
    }

    /**
     * Silently does nothing until both initialized and the static registerCallback are set.
     * Exceptions from onInitSuccess are logged and do not reach the binder caller.
     */
    @Override
    public final void ping() {
        if (!this.sdkONetImpl.initialized) {
            return;
        }
        if (SdkONetImpl.registerCallback == null) {
            return;
        }
        try {
            SdkONetImpl.registerCallback.onInitSuccess();
        } catch (Exception e) {
            SdkLogger2.debug("try", "onLinkManagerReady: Exception:" + e.toString());
        }
    }

    /**
     * Accepts the state change and ignores it, so no LinkCallback hears of it.
     */
    @Override
    public final void updateDeviceState(ONetDevice oNetDevice, boolean z, Bundle bundle) {
    }
}
