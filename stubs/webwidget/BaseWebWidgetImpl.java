// Stand-in for the web-view SDK's page implementation (the SDK is not in the tree): the platform's
// WebView, loading the pages it is given; a link the subclass does not take over stays in the view.
package webwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtavio.cmn.biz.webview.WebViewInitParams;

import java.util.Map;

import webhost.WebViewHost;

public class BaseWebWidgetImpl implements WebViewHost {
    private final Context context;
    private final WebViewInitParams initParams;
    private final boolean jsEnabled;
    private WebView webView;

    public BaseWebWidgetImpl(Context context, WebViewInitParams initParams, boolean jsEnabled) {
        this.context = context;
        this.initParams = initParams;
        this.jsEnabled = jsEnabled;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public View createRootView() {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(jsEnabled);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrl(request.getUrl().toString());
            }
        });
        Map<String, Object> extras = initParams.extras;
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                webView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
        }
        return webView;
    }

    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
