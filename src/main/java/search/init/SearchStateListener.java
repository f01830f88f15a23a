/*
 * Two boolean callbacks; SearchInitTask passes an instance to SearchManager.initAsync.
 */
package search.init;

public interface SearchStateListener {
    void onStateChanged(boolean inited);

    void onStatusUpdated(boolean progress);
}
