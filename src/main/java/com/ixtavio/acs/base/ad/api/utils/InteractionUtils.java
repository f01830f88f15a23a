/*
 * Static helpers that turn an ad click into one action. The actions are opening a URL in the
 * device browser, opening it in the in-app NewWebAdActivity web view, starting an app download,
 * opening an app's home screen, or following a deep link. The browser, app-home and deep-link
 * helpers return a success flag; the web-view and download helpers return nothing. executeWebView
 * and executeOnelink start the same activity with the same arguments and differ only in that the
 * first one logs.
 */
package com.ixtavio.acs.base.ad.api.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixtavio.acs.base.ad.api.webhook.NewWebAdActivity;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import platform.BrowserResolver;

import actions.AppActions;

public class InteractionUtils {
    private static final String TAG = "InteractionUtils_Base";


    /**
     * 用系统浏览器打开指定url
     */
    public static final boolean executeBrowserWeb(Context context, String url) {
        if (null == context) {
            AdLogUtils.d(TAG, "executeBrowser with null context");
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            AdLogUtils.d(TAG, "executeBrowserWeb with null url");
            return false;
        }

        // The resolved browser package is used both as the target package and as the prefix of its
        // activity class. An empty result means there is no browser to target, so the method
        // returns false without trying.
        String browserName = BrowserResolver.resolveBrowserName(context);
        AdLogUtils.d(TAG, "getBrowserName=" + browserName);

        if (TextUtils.isEmpty(browserName)) {
            return false;
        }

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // For example, package p gives the component p.BrowserActivity. If no such activity
            // exists, startActivity throws and the catch returns false.
            String componentName = browserName + ".BrowserActivity";
            intent.setClassName(browserName, componentName);
            // NEW_TASK is required because the caller's context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "executeBrowserWeb fail", e);
            return false;
        }
    }


    /**
     * 打开内嵌webview
     */
    public static final void executeWebView(Context context, String url) {
        // Starts with forceJsSign true, an empty jsSign and no strategy. The launch uses NEW_TASK,
        // so any Context works here.
        NewWebAdActivity.startSelf(context, true, "", url, null);
        AdLogUtils.d(TAG, "adActivity start");
    }

    /**
     * 下载
     */
    public static final void executeAppDownload(Context context, String url, String appExtra, String pkg, String mode) {
        AppActions.downloadApp(context, url, appExtra, pkg, mode);
    }

    /**
     * 打开app首页
     */
    public static final boolean executeAppHome(Context context, String pkg) {
        return AppActions.openAppHome(context, pkg);
    }

    /**
     * 打开deeplink
     */
    public static final boolean executeDeepLink(Context context, String deeplink) {
        return AppActions.openDeepLink(context, deeplink);
    }

    /**
     * 在内嵌webview中打开onelink跳转地址
     */
    public static void executeOnelink(Context context, String oneLinkUrl) {
        NewWebAdActivity.startSelf(context, true, "", oneLinkUrl, null);
    }

}
