package com.oplus.epona;

/*
 * Stand-in for the response (newer framework) of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
import android.os.Bundle;

public class Response {
    private final boolean successful;
    private final Bundle bundle;
    private final String message;
    private final Exception exception;

    private Response(boolean successful, Bundle bundle, String message, Exception exception) {
        this.successful = successful;
        this.bundle = bundle == null ? new Bundle() : bundle;
        this.message = message;
        this.exception = exception;
    }

    /** A success carrying the returned values. */
    public static Response k(Bundle bundle) {
        return new Response(true, bundle, null, null);
    }

    /** A failure carrying its exception. */
    public static Response f(Exception exception) {
        return new Response(false, null, exception.getMessage(), exception);
    }

    /** A failure carrying its message. */
    public static Response h(String message) {
        return new Response(false, null, message, null);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
