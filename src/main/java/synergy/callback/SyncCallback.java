package synergy.callback;

/** The end of one message sent through the office app's message sync, with its state. */
public interface SyncCallback {
    void onFinished(int state);
}
