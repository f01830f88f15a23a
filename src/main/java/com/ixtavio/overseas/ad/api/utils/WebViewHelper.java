/*
 * Prepares WebView for use by the app. It gives each non-main process its own WebView data
 * directory and warms WebView up before first use according to an optimize type. Warmup either
 * requests the default user agent, which loads WebView, or uses reflection on hidden framework
 * classes to fetch the WebView provider, add WebView's assets to the context and initialize its
 * statics. Failures are caught and logged rather than thrown.
 */
package com.ixtavio.overseas.ad.api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.internal.UnsafeAllocator;
import com.ixtavio.overseas.ad.api.TraceUtil;
import com.ixtavio.overseas.ad.cmn.base.InitBaseParams;
import com.ixtavio.overseas.ad.cmn.base.utils.ProcessUtils;

import java.lang.reflect.Method;

public class WebViewHelper {

    /**
     * Android lets a process call `setDataDirectorySuffix` only before that process creates any
     * WebView, so this must run early in process start-up.
     */
    public static void supportMultiProcess(Context context) {
        String processName;
        try {
            processName = ProcessUtils.getProcessName(context);
            // The main process keeps the default data directory; any other process gets its
            // process name as a suffix, because Android does not allow processes to share one
            // WebView data directory.
            if (!context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
            AdLogUtils.i("WebViewHelper", "INIT  setDataDirectorySuffix " + processName);
        } catch (Throwable throwable) {
            AdLogUtils.e("WebViewHelper", "INIT  setDataDirectorySuffix error:", throwable);
        }
    }

    /**
     * Same as the overload above, but uses the caller's process name instead of looking it up.
     */
    public static void supportMultiProcess(Context context, String processName) {
        try {
            if (!context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
            AdLogUtils.i("WebViewHelper", "INIT  setDataDirectorySuffix " + processName);
        } catch (Throwable throwable) {
            AdLogUtils.e("WebViewHelper", "INIT  setDataDirectorySuffix error:", throwable);
        }
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    private static Object getWebViewFactoryProvider() {
        try {
            Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
            Method getProviderMethod = webViewFactoryClass.getDeclaredMethod("getProvider");
            getProviderMethod.setAccessible(true);
            return getProviderMethod.invoke(null);
        } catch (Throwable throwable) {
            AdLogUtils.e("WebViewHelper", throwable.getMessage());
            return null;
        }
    }

    /**
     * 优化WebView启动速度
     *
     * @param context         context
     * @param webViewOptimize 优化类型
     * @return true 已预加载，false 未优化或预加载失败
     */
    @SuppressLint("PrivateApi")
    public static boolean initWebComponents(final Context context, InitBaseParams.WebViewOptimizeType webViewOptimize) {
        // `OPTIMIZE_TYPE_NONE` returns false at once, without opening a trace section.
        AdLogUtils.w("WebViewHelper", "initWebComponents ===>  webViewOptimizeType:" + webViewOptimize);
        if (webViewOptimize == InitBaseParams.WebViewOptimizeType.OPTIMIZE_TYPE_NONE) {
            return false;
        }
        // Every return after this point ends the trace section first, so begin and end stay
        // paired.
        TraceUtil.beginSection("OVERSEAS_AD:SDK_INIT: WebView OPTIMIZE:" + webViewOptimize);
        Object webViewProviderInstance;
        Class<?> webViewDelegateClass;
        if (webViewOptimize == InitBaseParams.WebViewOptimizeType.OPTIMIZE_TYPE_NORMAL) {
            try {
                // Asking for the default user agent forces WebView to load; if that fails, the
                // method returns false.
                WebSettings.getDefaultUserAgent(context);
            } catch (Throwable throwable) {
                AdLogUtils.w("WebViewHelper", "initWebComponents ===> ", throwable);
                TraceUtil.endSection();
                return false;
            }
        } else if (webViewOptimize == InitBaseParams.WebViewOptimizeType.OPTIMIZE_TYPE_ONLY_PROVIDER) {
            // The result is ignored, so this type returns true even when the provider could not be
            // loaded.
            getWebViewFactoryProvider();
        } else {
            // Any other optimize type takes the full path; without a provider there is nothing
            // further to warm up.
            webViewProviderInstance = getWebViewFactoryProvider();
            if (webViewProviderInstance == null) {
                TraceUtil.endSection();
                return false;
            }
            try {
                webViewDelegateClass = Class.forName("android.webkit.WebViewDelegate");
                // Gson's `UnsafeAllocator` creates the delegate without running its constructor.
                Object webViewDelegateInstance = UnsafeAllocator.INSTANCE.newInstance(webViewDelegateClass);
                Method addAssetsMethod = webViewDelegateClass.getMethod("addWebViewAssetPath", Context.class);
                // Adds WebView's own asset path to this context. A failure here is only logged,
                // and warmup goes on to the next step.
                addAssetsMethod.invoke(webViewDelegateInstance, context);
                AdLogUtils.d("WebViewHelper", "addWebViewAssetPath");
            } catch (Throwable throwable) {
                AdLogUtils.w("WebViewHelper", "initWebComponents ===> ", throwable);
            }
            try {
                Class<?> webViewProviderClass = webViewProviderInstance.getClass();
                Method getStaticsMethod = webViewProviderClass.getMethod("getStatics");
                getStaticsMethod.setAccessible(true);
                // Calling `getStatics` initializes the provider's static state. Unlike the asset
                // step above, a failure here makes the method return false.
                Object staticsInstance = getStaticsMethod.invoke(webViewProviderInstance);
                AdLogUtils.d("WebViewHelper", "getStatics: " + staticsInstance);
            } catch (Throwable throwable) {
                AdLogUtils.w("WebViewHelper", "initWebComponents ===> ", throwable);
                TraceUtil.endSection();
                return false;
            }
        }
        TraceUtil.endSection();
        return true;
    }

}
