// Stand-in for the web-view SDK's page listener (the SDK is not in the tree): told when the page shows.
package webhost;

public interface WebActionListener {
    void onWebViewShow();
}
