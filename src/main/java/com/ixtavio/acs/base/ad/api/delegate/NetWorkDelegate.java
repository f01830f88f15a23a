package com.ixtavio.acs.base.ad.api.delegate;

import android.content.Context;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import it.NetManager;
import it.NetRequest;
import it.NetResponse;

/**
 * Default delegate that forwards every request to NetManager.
 */
public class NetWorkDelegate implements INetWorkDelegate {
    private static final String TAG = "NetWorkDelegate";

    @Override
    public NetResponse execute(Context context, NetRequest request) {
        NetResponse response = null;
        try {
            AdLogUtils.d(TAG, "execute...");
            response = NetManager.getInstance().execute(context, request);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "execute...", e);
        }
        return response;
    }
}
