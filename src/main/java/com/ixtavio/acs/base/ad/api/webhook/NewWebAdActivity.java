/*
 * AdActivity subclass that shows an ad page in a web view whose URL handling goes through
 * NewWebPresenter and NewWebWidgetImpl. initWebView first runs the base setup. It then swaps the
 * presenter held privately by the base WebViewEngine for a NewWebPresenter built from this
 * activity and its JS engine. startSelf packs the load URL and JS sign options into the launch
 * intent.
 */
package com.ixtavio.acs.base.ad.api.webhook;

import android.content.Context;
import android.content.Intent;

import com.ixtavio.cmn.biz.webview.AdActivity;
import com.ixtavio.cmn.biz.webview.WebViewEngine;
import com.ixtavio.cmn.biz.webview.WebViewInitParams;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import strategy.AdStrategy;

public final class NewWebAdActivity extends AdActivity {
    public static final Companion Companion = new Companion(null);

    private final String tag = "NewWebAdActivity";

    @Override
    public void initWebView() {
        AdLogUtils.i(tag, "===> initWebView");
        super.initWebView();
        try {
            // replace the engine's presenter with NewWebPresenter via reflection
            Field mWebViewEngineField = AdActivity.class.getDeclaredField("mWebViewEngine");
            mWebViewEngineField.setAccessible(true);
            Object webViewEngine = mWebViewEngineField.get(this);
            Field iWebPresenterField = WebViewEngine.class.getDeclaredField("mIWebPresenter");
            iWebPresenterField.setAccessible(true);

            HashMap<String, Object> extras = new HashMap<>();
            Field mIJSEngineField = AdActivity.class.getDeclaredField("mIJSEngine");
            mIJSEngineField.setAccessible(true);
            Object mIJSEngine = mIJSEngineField.get(this);
            Intrinsics.checkNotNull(mIJSEngine);
            // The JS engine reaches the new presenter through the init extras, under the key
            // mixad.
            extras.put("mixad", mIJSEngine);
            WebViewInitParams webViewInitParams = (new WebViewInitParams.Builder()).context(this).extras(extras).build();
            Intrinsics.checkNotNullExpressionValue(webViewInitParams, "a(...)");

            // Overwrites mIWebPresenter on the engine object read above, so from here on the
            // engine holds a NewWebPresenter.
            iWebPresenterField.set(webViewEngine, new NewWebPresenter(this, webViewInitParams));


        } catch (Exception e) {
            AdLogUtils.e(tag, " initWebView  err!  " + e);
        }
    }

    /**
     * Static entry point that forwards to Companion.startSelf.
     */
    public static final void startSelf(Context context, boolean forceJsSign,
                                       String jsSign, String loadUrl, AdStrategy adStrategy) {
        Companion.startSelf(context, forceJsSign, jsSign, loadUrl, adStrategy);
    }

    /**
     * Holds the launcher. The constructor taking a DefaultConstructorMarker only calls the private
     * one and is the one used to build the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Throws on a null context before building the intent. The four options travel as extras
         * named forceJsSign, jsSign, loadUrl and adStrategy. NEW_TASK lets a non-Activity context
         * start the activity.
         */
        public final void startSelf(Context context, boolean forceJsSign, String jsSign, String loadUrl, AdStrategy adStrategy) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, NewWebAdActivity.class);
            intent.putExtra("forceJsSign", forceJsSign);
            intent.putExtra("jsSign", jsSign);
            intent.putExtra("loadUrl", loadUrl);
            intent.putExtra("adStrategy", adStrategy);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    public final String getTag() {
        return this.tag;
    }
}
