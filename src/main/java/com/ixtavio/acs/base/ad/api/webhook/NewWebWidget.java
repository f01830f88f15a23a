/*
 * Widget that places a web view root, built by a NewWebWidgetImpl, over the activity's content
 * area. Loading, lifecycle calls and host access are delegated to that impl. The content ViewGroup
 * and root view are captured once in the constructor. showWebView attaches the root at most once
 * and notifies the action listener. hideWebView empties the content area and destroys the impl.
 */
package com.ixtavio.acs.base.ad.api.webhook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import webwidget.BaseWebWidget;
import webwidget.BaseWebWidgetImpl;

import com.ixtavio.cmn.biz.webview.WebViewInitParams;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import webhost.WebActionListener;
import webhost.WebViewHost;

import presenter.WebPresenter;

public final class NewWebWidget extends BaseWebWidget {
    private BaseWebWidgetImpl webWidgetImpl;
    private ViewGroup viewGroup;
    private View rootView;
    private final String tag = "NewWebWidget";

    private WebActionListener webActionListener;

    public NewWebWidget(Activity activity, WebPresenter webPresenter, WebViewInitParams webViewInitParams) {
        super(activity, webPresenter);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(webPresenter, "webPresenter");
        Intrinsics.checkNotNullParameter(webViewInitParams, "webViewInitParams");

        this.viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // May be null; showWebView checks it before calling it.
        this.webActionListener = webViewInitParams.actionListener;

        webWidgetImpl = new NewWebWidgetImpl(activity, webViewInitParams);
        this.rootView = webWidgetImpl.createRootView();
    }

    @Override
    public void showWebView() {
        AdLogUtils.d(tag, "showWebView");
        View view = this.rootView;
        // The getParent() check keeps a second show from adding the same view again, which addView
        // would reject with an exception.
        if (view != null && view.getParent() == null) {
            ViewGroup viewGroup = this.viewGroup;
            if (viewGroup != null) {
                viewGroup.addView(this.rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Unit em = Unit.INSTANCE;
            }
        }
        WebActionListener webActionListener = this.webActionListener;
        if (webActionListener != null) {
            webActionListener.onWebViewShow();
        }

    }

    @Override
    public void hideWebView() {
        ViewGroup viewGroup = this.viewGroup;
        if (viewGroup != null) {
            // removeAllViews clears everything in the content area, not just the web root, before
            // the impl is destroyed.
            viewGroup.removeAllViews();
        }
        webWidgetImpl.destroy();
    }

    @Override
    public void loadUrl(String url) {
        // Null or empty URLs are ignored.
        if (url != null && url.length() != 0) {
            webWidgetImpl.loadUrl(url);
        }

    }

    @Override
    public WebViewHost getWebViewHost() {
        return webWidgetImpl;
    }

    @Override
    public void onResume() {
        webWidgetImpl.onResume();
    }

    @Override
    public void onPause() {
        webWidgetImpl.onPause();
    }


    public final String getTag() {
        return this.tag;
    }

}
