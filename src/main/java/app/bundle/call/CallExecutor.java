/*
 * Runs one named operation on an IpcService and wraps the outcome in a response from that
 * service's own builder. A missing builder is the only case that throws here. Otherwise the result
 * or failure is mapped to a response and logged before it is returned.
 */
package app.bundle.call;

import android.os.Bundle;
import android.os.RemoteException;

import app.ipc.IpcResponse;
import app.ipc.IpcService;

import com.oplus.dmp.sdk.common.log.Logger;

/**
 * Dispatches a named operation on an {@link IpcService} and wraps the outcome
 * in the response type declared by the service's own factory.
 */
public abstract class CallExecutor {

    public static final String TAG = "c";

    public static IpcResponse execute(IpcService service, String operation, Bundle args) {
        IpcResponse.ResponseBuilder factory = service.createBuilder();
        if (factory == null) {
            Logger.e(TAG, "execute failed: " + "must define the response wrapper");
            throw new UnsupportedOperationException("must define the response wrapper");
        }
        IpcResponse response;
        try {
            Object result = service.sendRequest(operation, args);
            // A null result becomes code 100 instead of a data response.
            response = (result == null) ? factory.setCode(100)
                    : factory.setData(result);
        } catch (IllegalStateException failure) {
            // Failures map to codes by type: IllegalStateException gives 200, RemoteException 300,
            // and any other Exception 360, which includes a ClassCastException thrown inside
            // setData.
            response = factory.setError(200, failure);
        } catch (RemoteException failure) {
            response = factory.setError(300, failure);
        } catch (Exception failure) {
            response = factory.setError(360, failure);
        }
        Logger.i(TAG, "connection over, result:" + response);
        return response;
    }
}
