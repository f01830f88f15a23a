package allnet;

import httpdns.SessionState;

/**
 * Holds the values passed at construction and hands them to deliverResult when run.
 */
public final class CallbackRunnable implements Runnable {
    public final AllnetDnsResolver transferManager;
    public final String fileId;
    public final String token;
    public final SessionState listener;
    private final UploadCallback callback;

    public CallbackRunnable(UploadCallback cacheMiss, AllnetDnsResolver transferMiss,
                            String listener, String cacheKey, SessionState sessionState) {
        this.callback = cacheMiss;
        this.transferManager = transferMiss;
        // listener is stored as fileId and cacheKey as token.
        this.fileId = listener;
        this.token = cacheKey;
        this.listener = sessionState;
    }

    @Override
    public final void run() {
        // The first argument is the callback given at construction.
        AllnetDnsResolver.Companion.deliverResult(callback, transferManager, fileId, token, listener);
    }
}
