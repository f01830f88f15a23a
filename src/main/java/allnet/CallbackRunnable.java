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

    public CallbackRunnable(UploadCallback cacheMiss, AllnetDnsResolver transferMiss,
                            String listener, String cacheKey, SessionState sessionState) {
        this.transferManager = transferMiss;
        // listener is stored as fileId and cacheKey as token.
        this.fileId = listener;
        this.token = cacheKey;
        this.listener = sessionState;
    }

    @Override
    public final void run() {
        // The first argument is always passed as null.
        AllnetDnsResolver.Companion.deliverResult(null, transferManager, fileId, token, listener);
    }
}
