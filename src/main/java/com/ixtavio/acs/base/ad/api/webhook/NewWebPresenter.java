/*
 * Presenter that forwards each web view call to a NewWebWidget it creates for the given activity,
 * passing itself as that widget's presenter. Its only addition is turning a null URL into an empty
 * one in loadUrl.
 */
package com.ixtavio.acs.base.ad.api.webhook;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import presenter.WebPresenter;

import com.ixtavio.cmn.biz.webview.WebViewInitParams;
import webhost.WebViewHost;

public final class NewWebPresenter implements WebPresenter {
    private NewWebWidget webWidget;

    public NewWebPresenter(Activity activity, WebViewInitParams webViewInitParams) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(webViewInitParams, "webViewInitParams");
        this.webWidget = new NewWebWidget(activity, (WebPresenter) this, webViewInitParams);
    }

    /**
     * The widget is shown before the load. A null URL becomes "", which the widget ignores, so
     * only the show step takes effect.
     */
    @Override
    public void loadUrl(String url) {
        this.webWidget.showWebView();
        this.webWidget.loadUrl(url == null ? "" : url);

    }

    @Override
    public void hideWebView() {
        this.webWidget.hideWebView();
    }

    @Override
    public WebViewHost getWebViewHost() {
        return this.webWidget.getWebViewHost();
    }

    @Override
    public void onResume() {
        this.webWidget.onResume();
    }

    @Override
    public void onPause() {
        this.webWidget.onPause();
    }
}
