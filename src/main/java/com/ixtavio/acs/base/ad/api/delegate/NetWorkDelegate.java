/*
 * Default INetWorkDelegate, installed by NetWorkUtils.init when no delegate is supplied.
 */
package com.ixtavio.acs.base.ad.api.delegate;

import android.content.Context;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import net.HttpClient;
import net.HttpRequest;
import net.HttpResponse;

/**
 * Default delegate that forwards every request to HttpClient.
 */
public class NetWorkDelegate implements INetWorkDelegate {
    private static final String TAG = "NetWorkDelegate";

    /**
     * Any exception from HttpClient is logged and turned into a null return, so callers must treat
     * null as a failed request.
     */
    @Override
    public HttpResponse execute(Context context, HttpRequest request) {
        HttpResponse response = null;
        try {
            AdLogUtils.d(TAG, "execute...");
            response = HttpClient.getInstance().execute(context, request);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "execute...", e);
        }
        return response;
    }
}
