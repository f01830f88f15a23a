/*
 * Wraps the dmp server's index endpoint. call hands back the raw reply bundle, while index turns
 * the IPC response into a StatedBundle that holds a state code, the response message and, only on
 * success, the returned bundle. Callers check isSuccess or isSizeError instead of inspecting the
 * response themselves.
 */
package search.proxy;

import android.os.Bundle;
import android.text.TextUtils;

import app.bundle.call.BundleCallBase;
import app.ipc.IpcResponse;

import com.oplus.dmp.sdk.common.log.Logger;

import providercall.BundleProviderCall;

public class IndexServiceProxy {

    public final BundleCallBase client = new BundleProviderCall("com.oplus.dmp.server", "index");

    public Bundle call(Bundle bundle) {
        // Uses a null method name and casts the reply to Bundle without any state handling.
        return (Bundle) this.client.invoke(null, bundle);
    }



    public static class StatedBundle {

        public final String message;
        public final int state;
        public Bundle bundle;

        public StatedBundle(int state, String message) {
            this.message = message;
            this.state = state;
            // Logging happens in the constructor, so every non-success result, size errors
            // included, is logged once when it is created.
            if (state != 0) {
                Logger.e("IndexServiceProxy.StatedBundle", "StatedBundle state:" + state + ", msg:" + message);
            }
        }

        public Bundle getBundle() {
            return bundle;
        }

        public final void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSizeError() {
            // Only index sets state 3, when the failure message mentions the data parcel size.
            return state == 3;
        }


        public boolean isSuccess() {
            return state == 0;
        }

    }

    public final boolean isDataSizeError(String message2) {
        // A plain substring match: any message containing "data parcel size" counts, and a null or
        // empty message is never a size error.
        if (TextUtils.isEmpty(message2) || !message2.contains("data parcel size")) {
            return false;
        }
        return true;
    }

    /**
     * Sends the bundle to the index endpoint and wraps the reply with its state:
     * 0 on success, 3 for a data size error, 2 otherwise.
     */
    public StatedBundle index(Bundle bundle) {
        IpcResponse response = this.client.invokeResponse(null, bundle);
        StatedBundle statedBundle;

        // Success depends only on the data being non-null; the message is kept in every branch.
        if (response.getData() != null) {
            statedBundle = new StatedBundle(0, response.getMessage());
            statedBundle.setBundle((Bundle) response.getData());
        } else if (isDataSizeError(response.getMessage())) {
            statedBundle = new StatedBundle(3, response.getMessage());
        } else {
            statedBundle = new StatedBundle(2, response.getMessage());
        }

        return statedBundle;
    }

}
