/*
 * Response exposing data and a message, plus a builder that sets data, a code or an error.
 */
package app.ipc;

public interface IpcResponse {
    Object getData();

    String getMessage();

    public interface ResponseBuilder {
        IpcResponse setData(Object data);

        IpcResponse setCode(int suggestion);

        IpcResponse setError(int suggestion, Exception e);
    }
}
