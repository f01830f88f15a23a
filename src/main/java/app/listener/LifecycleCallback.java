/*
 * Declares two no-argument hooks, onPrepare and onRelease, for implementers to fill in.
 */
package app.listener;

public interface LifecycleCallback {

    void onPrepare();

    void onRelease();
}
