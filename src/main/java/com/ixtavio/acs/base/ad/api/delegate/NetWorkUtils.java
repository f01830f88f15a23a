/*
 * Static entry point for HTTP calls: init installs a delegate once, and execute forwards each
 * request to it.
 */
package com.ixtavio.acs.base.ad.api.delegate;

import android.content.Context;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import net.HttpRequest;
import net.HttpResponse;

public class NetWorkUtils {

    private static final String TAG = "NetWorkUtils";

    private static INetWorkDelegate mINetWorkDelegate;

    /**
     * Returns null when init has not run yet or when the delegate throws; Throwable is caught, so
     * even errors reach the caller only as null.
     */
    public static HttpResponse execute(Context context, HttpRequest request) {
        if (mINetWorkDelegate != null) {
            try {
                AdLogUtils.d(TAG, "execute...");
                return mINetWorkDelegate.execute(context, request);
            } catch (Throwable e) {
                AdLogUtils.w(TAG, "execute...", e);
            }
        }
        return null;
    }

    /**
     * Only the first call takes effect and later calls are ignored even with a different delegate;
     * passing null installs NetWorkDelegate.
     */
    public static void init(INetWorkDelegate iNetWorkDelegate) {
        AdLogUtils.d(TAG, "init..." + iNetWorkDelegate);
        if (mINetWorkDelegate == null) {
            if (iNetWorkDelegate == null) {
                mINetWorkDelegate = new NetWorkDelegate();
            } else {
                mINetWorkDelegate = iNetWorkDelegate;
            }
        }
    }
}
