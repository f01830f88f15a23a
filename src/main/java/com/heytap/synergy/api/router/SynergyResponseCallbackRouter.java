/*
 * Forwards calls arriving over the response-callback binder interface to a BaseListAdapter.
 * onResponse passes the Response through unchanged, while onConfirm and onReject become
 * onWebSocketConnected and onWebSocketDisConnected. While callback is null, each call is logged
 * and dropped.
 */
package com.heytap.synergy.api.router;

import android.util.Log;

import com.oplus.synergy.api.ISynergyResponseCallback;
import com.oplus.synergy.api.Response;

import callback.BaseListAdapter;

public class SynergyResponseCallbackRouter extends ISynergyResponseCallback.Stub {
    /**
     * Set directly by the owner; null drops all events.
     */
    public BaseListAdapter callback;

    @Override
    public void onResponse(Response response) {
        Log.d("SynergyResponseCallbackRouter", "onCallback");
        if (callback != null) {
            callback.onCallback(response);
        } else {
            Log.e("SynergyResponseCallbackRouter", "mCallback is null");
        }
    }

    @Override
    public void onConfirm() {
        Log.d("SynergyResponseCallbackRouter", "onWebSocketConnected ");
        if (callback != null) {
            callback.onWebSocketConnected();
        } else {
            Log.e("SynergyResponseCallbackRouter", "mCallback is null");
        }
    }

    @Override
    public void onReject() {
        Log.d("SynergyResponseCallbackRouter", "onWebSocketDisConnected ");
        if (callback != null) {
            callback.onWebSocketDisConnected();
        } else {
            Log.e("SynergyResponseCallbackRouter", "mCallback is null");
        }
    }
}
