// Stand-in for the web-view SDK's page presenter contract (the SDK is not in the tree).
package presenter;

import webhost.WebViewHost;

public interface WebPresenter {
    void loadUrl(String url);

    void hideWebView();

    WebViewHost getWebViewHost();

    void onResume();

    void onPause();
}
