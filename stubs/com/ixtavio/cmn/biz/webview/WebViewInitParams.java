// Stand-in for the web-view SDK's page parameters (the SDK is not in the tree): the page's context,
// the script objects handed to it by name, and the listener told when the page shows.
package com.ixtavio.cmn.biz.webview;

import android.content.Context;

import java.util.Map;

import webhost.WebActionListener;

public class WebViewInitParams {
    public final Context context;
    public final Map<String, Object> extras;
    public final WebActionListener actionListener;

    private WebViewInitParams(Builder builder) {
        context = builder.context;
        extras = builder.extras;
        actionListener = builder.actionListener;
    }

    public static class Builder {
        private Context context;
        private Map<String, Object> extras;
        private WebActionListener actionListener;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder extras(Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        public WebViewInitParams build() {
            return new WebViewInitParams(this);
        }
    }
}
