/*
 * Carries a Cursor result with a status code and message, and the nested factory decides how a
 * returned cursor becomes a response. The cursor's extras serve as the status envelope. A cursor
 * without extras is closed and reported as code 100. A cursor with no columns is closed and only
 * its extras are kept. Any other cursor stays open and is handed to the caller, who then has to
 * close it.
 */
package app.bundle.call;

import android.database.Cursor;
import android.os.Bundle;

import app.ipc.IpcResponse;

/**
 * Wraps a returned {@link Cursor} together with the transport status. An empty
 * result is represented by a non-null instance whose inner cursor is {@code null}.
 */
public class CursorResponse implements IpcResponse {

    public final int code;
    public final String message;
    public final Cursor cursor;

    /**
     * Both branches use the same defaults, code 100 and "unknown"; only a kept cursor gets the
     * envelope's "data" Bundle set as its new extras, in place of the envelope.
     */
    public CursorResponse(Bundle envelope, Cursor rows) {
        if (rows == null) {
            this.cursor = null;
            this.code = envelope.getInt("code", 100);
            this.message = envelope.getString("message", "unknown");
        } else {
            this.code = envelope.getInt("code", 100);
            this.message = envelope.getString("message", "unknown");
            this.cursor = rows;
            this.cursor.setExtras(envelope.getBundle("data"));
        }
    }

    public CursorResponse(int code, String message) {
        this.message = message;
        this.code = code;
        this.cursor = null;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Cursor getData() {
        return cursor;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":{" +
                "code:" + code +
                ", message:" + message +
                ", data:" + (cursor == null ? "null" : cursor.toString()) +
                "}";
    }

    /** Builds {@link CursorResponse} instances from raw transport outcomes. */
    public static class CursorResponseFactory implements IpcResponse.ResponseBuilder {

        @Override
        public IpcResponse setData(Object result) {
            return fromCursor((Cursor) result);
        }

        public CursorResponse fromCursor(Cursor result) {
            // Without extras the cursor carries no status, so it is treated as a result with no
            // data.
            if (result.getExtras() == null) {
                result.close();
                return setCode(100);
            }
            if (result.getColumnCount() == 0) {
                Bundle extras = result.getExtras();
                result.close();
                return new CursorResponse(extras, null);
            }
            return new CursorResponse(result.getExtras(), result);
        }

        @Override
        public CursorResponse setCode(int code) {
            return new CursorResponse(code, "unknown");
        }

        @Override
        public CursorResponse setError(int code, Exception exception) {
            return new CursorResponse(code, exception.getMessage());
        }
    }
}
