package synergy.callback;

/** The office app's message-sync connection: open once bound, closed when the binding drops. */
public interface SyncStateCallback {
    void onOpen();

    void onClose();
}
