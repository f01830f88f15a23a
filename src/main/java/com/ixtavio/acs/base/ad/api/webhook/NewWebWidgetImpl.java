/*
 * Web view implementation that offers each URL passed to shouldOverrideUrl to BrandAdUrlJumpUtil
 * first. When the Play Store was opened, it finishes the hosting activity and reports the URL as
 * handled. Otherwise it leaves the decision to the base class.
 */
package com.ixtavio.acs.base.ad.api.webhook;

import android.app.Activity;
import android.content.Context;

import webwidget.BaseWebWidgetImpl;

import com.ixtavio.cmn.biz.webview.WebViewInitParams;

import kotlin.jvm.internal.Intrinsics;

public final class NewWebWidgetImpl extends BaseWebWidgetImpl {

    private final Context context;

    public NewWebWidgetImpl(Context context, WebViewInitParams initParam) {
        super(context, initParam, true);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(initParam, "initParam");
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // Only a true result, meaning the Play Store was started, closes the page. The activity is
        // finished only when the stored context is an Activity.
        boolean isOverride = BrandAdUrlJumpUtil.openRedirectUrl(this.context, url);
        if (isOverride) {
            if (this.context instanceof Activity) {
                ((Activity) this.context).finish();
            }
            return true;
        } else {
            return super.shouldOverrideUrl(url);
        }
    }

    public final Context getContext() {
        return this.context;
    }
}
