// Stand-in for the web-view SDK's page host type (the SDK is not in the tree): what holds the web view.
package webhost;

public interface WebViewHost {
}
