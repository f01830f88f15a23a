/*
 * Routes Bundle operations through CallExecutor, which calls back into this subclass's
 * createBuilder and sendRequest and returns the wrapped response.
 */
package app.bundle.call;

import android.os.Bundle;

import app.ipc.DeviceInfo2;
import app.ipc.IpcResponse;
import app.ipc.IpcService;

/**
 * Base for services whose operations take a Bundle. Results are wrapped
 * through {@link CallExecutor}.
 */
public abstract class BundleCallBase implements IpcService {

    public final DeviceInfo2 caller;

    public BundleCallBase(DeviceInfo2 caller) {
        this.caller = caller;
    }

    public DeviceInfo2 getCaller() {
        return caller;
    }

    /**
     * Keeps only the payload and drops the status and message, so a caller cannot tell a failed
     * call from an empty result.
     */
    public final Object invoke(String operation, Bundle params) {
        IpcResponse result = invokeResponse(operation, params);
        return result.getData();
    }

    public final IpcResponse invokeResponse(String operation, Bundle params) {
        return CallExecutor.execute(this, operation, params);
    }
}
