package com.ixtavio.acs.base.ad.api.webhook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import java.net.URISyntaxException;

/**
 * 将intent形式的跳转地址转换为Play商店地址并打开
 */
public class BrandAdUrlJumpUtil {
    public static final String TAG = "BrandAdUrlJumpUtil";

    private static final String EXTRA_BROWSER_FALLBACK_URL = "browser_fallback_url";
    private static final String PLAY_APP_PATH = "/store/apps/details";
    private static final String PLAY_HOSTNAME = "play.google.com";
    private static final String SCHEME_MARKET = "market://";

    private static String createMarketUrlByIntent(Context context, String uri) {
        Intent intent;
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            AdLogUtils.w(TAG, "Bad URI " + uri + ": " + ex.getMessage());
            return null;
        }
        if (intent == null) {
            AdLogUtils.i(TAG, "intent is null. url: %s" + uri);
            return null;
        }
        try {
            String fallBackUrl = intent.getStringExtra(EXTRA_BROWSER_FALLBACK_URL);
            if (fallBackUrl != null) {
                // The fallback must be a valid URL starting with http; that prefix test also
                // admits https.
                if (URLUtil.isValidUrl(fallBackUrl) &&
                        (fallBackUrl.startsWith("https") || fallBackUrl.startsWith("http"))) {
                    String host = null;
                    String path = null;
                    Uri rfpUri = Uri.parse(fallBackUrl);
                    if (rfpUri != null) {
                        host = rfpUri.getHost();
                        path = rfpUri.getPath();
                    }
                    // Do not use URL fallback if it points to the Play Store
                    if (path != null && path.startsWith(PLAY_APP_PATH) && PLAY_HOSTNAME.equals(host))
                    {
                    } else if (TextUtils.isEmpty(intent.getPackage())) {
                        // A non-Play fallback is returned only when the intent names no package.
                        // When a package is present, the market link below is built instead.
                        AdLogUtils.d(TAG, "get fallback url:%s" + fallBackUrl);
                        return fallBackUrl;
                    }
                }
            }
        } catch (Exception e) {
            AdLogUtils.w(TAG, "get fallback url error:" + e.getMessage());
        }
        // Also reached when the fallback points at Play, the intent names a package, or reading it threw.
        String pkg = intent.getPackage();
        if (!TextUtils.isEmpty(pkg)) {
            return SCHEME_MARKET + "details?id=" + pkg + "&referrer=" + context.getPackageName();
        } else return null;
    }

    /**
     * Opens url only in the Play Store app, whose package is set on the intent. Returns true once
     * startActivity succeeds. Any Throwable from the launch is logged and turned into false.
     */
    public static boolean openAppDetailsOnGooglePlayImpl(Context context, String url) {
        //创建Intent，指定为ACTION_VIEW
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        //添加BROWSABLE类别
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        //指定Google Play的包名，只让Play商店来响应
        intent.setPackage("com.android.vending");
        //Play商店无法处理该intent时直接返回
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            AdLogUtils.i(TAG, "launch google play success");
            return true;
        } catch (Throwable ex) {
            AdLogUtils.e(TAG, "openAppDetailsOnGooglePlay", ex);
            return false;
        }
    }

    /**
     * 打开跳转地址对应的play商店页面
     */
    public static boolean openRedirectUrl(Context context, String redirectUrl) {
        // A null or empty result means the redirect had neither a usable fallback nor a package,
        // so nothing is opened.
        String url = createMarketUrlByIntent(context, redirectUrl);
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            return openAppDetailsOnGooglePlayImpl(context, url);
        }

    }
}
