/*
 * Sends a named request with a Bundle payload, which may throw RemoteException, and hands out
 * response builders.
 */
package app.ipc;

import android.os.Bundle;
import android.os.RemoteException;

public interface IpcService {
    IpcResponse.ResponseBuilder createBuilder();

    Object sendRequest(String method, Bundle data) throws RemoteException;
}
