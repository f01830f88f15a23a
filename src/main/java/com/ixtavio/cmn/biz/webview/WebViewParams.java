package com.ixtavio.cmn.biz.webview;

import java.util.Map;

import webbridge.IWebViewCallback;

/** What the landing page's web view is built with: its host's callback and the script objects put on the page by name. */
public class WebViewParams {
    private final IWebViewCallback mCallback;
    private final Map<String, Object> mJsObjectMap;

    private WebViewParams(Builder builder) {
        mCallback = builder.mCallback;
        mJsObjectMap = builder.mJsObjectMap;
    }

    public IWebViewCallback getCallback() {
        return mCallback;
    }

    public Map<String, Object> getJsObjectMap() {
        return mJsObjectMap;
    }

    public static class Builder {
        private IWebViewCallback mCallback;
        private Map<String, Object> mJsObjectMap;

        public Builder setCallback(IWebViewCallback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setJsObjectMap(Map<String, Object> jsObjectMap) {
            mJsObjectMap = jsObjectMap;
            return this;
        }

        public WebViewParams build() {
            return new WebViewParams(this);
        }
    }
}
