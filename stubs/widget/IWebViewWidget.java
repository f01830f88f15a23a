// Stand-in for the web-view SDK's page widget (the web-view SDK is not in the tree).
package widget;

import webbridge.IActivityStatusListener;

public interface IWebViewWidget {
    IActivityStatusListener getActivityStatusListener();

    void close();

    void reset();

    void release();

    void loadUrl(String url);
}
