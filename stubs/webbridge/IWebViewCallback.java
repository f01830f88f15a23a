// Stand-in for the web-view SDK's page callback (the web-view SDK is not in the tree): the web view
// tells its host when the page shows and when it is closed.
package webbridge;

public interface IWebViewCallback {
    void onWebViewShow();

    void onWebViewClose();
}
