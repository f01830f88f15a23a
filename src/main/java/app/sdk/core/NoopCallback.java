/*
 * Result callback whose onResult ignores every result it receives.
 */
package app.sdk.core;

import callback.ResultCallback;

public class NoopCallback extends ResultCallback {

    @Override
    public void onResult(ResultCallback.Result result) {
        // do nothing
    }
}
