// Stand-in for the web-view SDK's page widget base (the SDK is not in the tree): what a page widget
// does for its presenter.
package webwidget;

import android.app.Activity;

import presenter.WebPresenter;
import webhost.WebViewHost;

public abstract class BaseWebWidget {
    protected final Activity activity;
    protected final WebPresenter presenter;

    public BaseWebWidget(Activity activity, WebPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    public abstract void showWebView();

    public abstract void hideWebView();

    public abstract void loadUrl(String url);

    public abstract WebViewHost getWebViewHost();

    public abstract void onResume();

    public abstract void onPause();
}
