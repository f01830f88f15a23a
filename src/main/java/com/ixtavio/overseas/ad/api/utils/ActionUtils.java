/*
 * Routes ad click actions (app download, download detail page, deep link, browser page) to one
 * static action delegate, and separately launches an app's home screen itself. `init` installs the
 * caller's delegate, or a `DefaultActionDelegate` when given null. Each delegating method calls
 * `checkInit` first, so calling one before `init` falls back to the default delegate. The delegate
 * is a static field shared by all callers and has no synchronization.
 */
package com.ixtavio.overseas.ad.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.overseas.ad.api.IResultCallback;
import com.ixtavio.overseas.ad.api.delegate.IActionDelegate;
import com.ixtavio.overseas.ad.cmn.base.data.AdItemData;
import com.ixtavio.overseas.ad.cmn.base.delegate.DefaultActionDelegate;

import launcher.AppLauncher;

public class ActionUtils {
    /**
     * Shared by every action call; each `init` call overwrites it, so the last `init` wins.
     */
    private static IActionDelegate actionDelegate;

    public ActionUtils() {
    }

    public static void init(IActionDelegate delegate) {
        long startTime = System.currentTimeMillis();
        if (delegate == null) {
            actionDelegate = new DefaultActionDelegate();
        } else {
            actionDelegate = delegate;
        }

        AdLogUtils.d("ActionUtils", "init cost time" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Lazily installs the default delegate, so action methods still work when `init` was never
     * called; callers then fall back to false or a no-op only if the field is still null.
     */
    private static void checkInit() {
        if (actionDelegate == null) {
            actionDelegate = new DefaultActionDelegate();
        }

    }

    public static boolean onDownloadImpl(AdItemData adItemData) {
        checkInit();
        return actionDelegate == null ? false : actionDelegate.onDownloadImpl(adItemData);
    }

    public static boolean jumpDownloadDetail(AdItemData adItemData) {
        checkInit();
        return actionDelegate != null ? actionDelegate.jumpDownloadDetail(adItemData) : false;
    }

    public static boolean executeDeepLink(Context context, String deepLink) {
        checkInit();
        return actionDelegate != null ? actionDelegate.executeDeepLink(context, deepLink) : false;
    }

    /**
     * No result is returned here; any outcome reaches the caller only through the callback passed
     * on to the delegate.
     */
    public static void executeBrowserWeb(String url, int type, IResultCallback callback) {
        checkInit();
        if (actionDelegate != null) {
            actionDelegate.executeBrowserWeb(url, type, callback);
        }

    }

    /**
     * Does not use the delegate. Returns false for a null context or an empty package name. If the
     * launcher throws, the error is logged and false is returned, so callers never see an
     * exception.
     */
    public static boolean executeAppHome(Context context, String pkgName) {
        boolean result = false;

        try {
            if (context != null && !TextUtils.isEmpty(pkgName)) {
                result = AppLauncher.launchAppHome(context, pkgName);
            }
        } catch (Throwable throwable) {
            AdLogUtils.w("DefaultActionDelegate", "executeAppHome fail", throwable);
        }

        AdLogUtils.d("DefaultActionDelegate", "launchAppHomePage pkgName=" + (pkgName == null ? "null" : pkgName) + ",result=" + result);
        return result;
    }
}
