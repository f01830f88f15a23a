// Stand-in for the web-view SDK's page widget (the web-view SDK is not in the tree): the platform's
// WebView as the activity's content, with the host's script objects on it. It loads the given page,
// tells the host it shows, goes back in its history on the back key and tells the host it is closed
// when there is nothing to go back to.
package widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtavio.cmn.biz.webview.WebViewParams;

import java.util.Map;

import webbridge.IActivityStatusListener;
import webbridge.IWebViewCallback;

public class WebViewWidget implements IWebViewWidget {
    private final WebView webView;
    private final IWebViewCallback callback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebViewWidget(Activity activity, WebViewParams params) {
        callback = params.getCallback();
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Map<String, Object> jsObjects = params.getJsObjectMap();
        if (jsObjects != null) {
            for (Map.Entry<String, Object> entry : jsObjects.entrySet()) {
                webView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
        activity.setContentView(webView);
    }

    @Override
    public IActivityStatusListener getActivityStatusListener() {
        return (keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (callback != null) {
                callback.onWebViewClose();
            }
            return true;
        };
    }

    @Override
    public void close() {
        webView.stopLoading();
    }

    @Override
    public void reset() {
        webView.clearHistory();
    }

    @Override
    public void release() {
        webView.destroy();
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
        if (callback != null) {
            callback.onWebViewShow();
        }
    }
}
