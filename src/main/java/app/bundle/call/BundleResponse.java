/*
 * Carries one IPC outcome as a status code, message and result Bundle, and the nested factory
 * turns CallExecutor's raw outcomes into instances. A returned Bundle is unpacked by the Bundle
 * constructor, while bare codes and exceptions go through the code-and-message constructor and
 * leave data null.
 */
package app.bundle.call;

import android.os.Bundle;

import app.ipc.IpcResponse;

/**
 * Response holding a status code, a message and the result Bundle.
 * Instances are also produced by {@link BundleResponseFactory}.
 */
public class BundleResponse implements IpcResponse {

    public final int code;
    public final String message;
    public final Bundle data;

    /**
     * Reads the envelope keys "code", "message" and "data"; a missing key falls back to 0 or
     * "success", and a missing data Bundle leaves data null.
     */
    public BundleResponse(Bundle source) {
        this.code = source.getInt("code", 0);
        this.message = source.getString("message", "success");
        this.data = source.getBundle("data");
    }

    public BundleResponse(int code, String message) {
        this.message = message;
        this.code = code;
        this.data = null;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Bundle getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":{"
                + "code:" + code
                + ", message:" + message
                + ", data:" + (data == null ? "null" : data.toString()) + "}";
    }

    /** Builds {@link BundleResponse} instances from raw transport outcomes. */
    public static class BundleResponseFactory implements IpcResponse.ResponseBuilder {

        @Override
        public IpcResponse setData(Object result) {
            // The unchecked cast throws ClassCastException for any result that is not a Bundle.
            return fromBundle((Bundle) result);
        }

        public BundleResponse fromBundle(Bundle result) {
            return new BundleResponse(result);
        }

        @Override
        public BundleResponse setCode(int code) {
            return new BundleResponse(code, "unknown");
        }

        @Override
        public BundleResponse setError(int code, Exception exception) {
            // The message is the exception's own message, which can be null.
            return new BundleResponse(code, exception.getMessage());
        }
    }
}
