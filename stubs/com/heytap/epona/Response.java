package com.heytap.epona;

/*
 * Stand-in for the response of the phone maker's IPC framework (Epona; no registry serves it; minified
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

    public static Response success(Bundle bundle) {
        return new Response(true, bundle, null, null);
    }

    public static Response error(String message) {
        return new Response(false, null, message, null);
    }

    public static Response error(Exception exception) {
        return new Response(false, null, exception.getMessage(), exception);
    }

    /** The answer when no provider takes the request. */
    public static Response c() {
        return error("no provider for the request");
    }

    /** Whether the call succeeded. */
    public boolean j() {
        return successful;
    }

    /** The returned values. */
    public Bundle h() {
        return bundle;
    }

    /** The failure message. */
    public String i() {
        return message;
    }

    /** Throws the failure's exception when it is of the given type. */
    public <T extends Throwable> void a(Class<T> type) throws T {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
    }
}
