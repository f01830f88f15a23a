/*
 * Binder stub for IOIfaceCallback that receives game, network, thermal and boost notifications.
 * Every handler ignores its arguments, calls OplusOiFaceManager.getCallBack(null), discards the
 * result and logs the same info message under the OplusOiFaceManager tag. The two String-returning
 * handlers return null.
 */
package com.heytap.addon.oiface;

import android.util.Log;

import com.oplus.oiface.IOIfaceCallback;

/**
 * Package-private, so only classes in this package can create or register it.
 */
class OiFaceServiceCallback extends IOIfaceCallback.Stub {
    public void onGameStatusChanged(String s, String s1) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    public void onNetworkChanged(String s, int i) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    public void onSystemNotify(String s) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    public void onThermalStatusChanged(String s) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    public void onGameJitter(String s, int i) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    public void onTGPAInfo(String s, int i, int j) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    public void onHyperBoostInfo(String s, int i, int j) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    public void onOifaceGeneralInfo(String s, int i, int j, int k) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    public void onEngineBoostINfo(String s, int i, int j) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
    }

    /**
     * The null returned here is the reply the binder caller receives for the notification.
     */
    public String onGPANotification(String s) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        return null;
    }

    public String onFBNotification(int i) {
        OplusOiFaceManager.getCallBack(null);
        Log.i("OplusOiFaceManager", "mIofaceCallBack = null!");
        return null;
    }
}
