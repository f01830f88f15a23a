/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree; minified names): calls one endpoint of a service's content provider
 * (content://authority/endpoint) and gets back its reply bundle.
 */
package providercall;

import android.net.Uri;
import android.os.Bundle;

import app.bundle.call.BundleCallBase;
import app.bundle.call.BundleResponse;
import app.ipc.IpcResponse;

import com.oplus.dmp.sdk.GlobalContext;

public class BundleProviderCall extends BundleCallBase {
    private final Uri mUri;

    public BundleProviderCall(String authority, String endpoint) {
        super(null);
        mUri = Uri.parse("content://" + authority + "/" + endpoint);
    }

    @Override
    public IpcResponse.ResponseBuilder createBuilder() {
        return new BundleResponse.BundleResponseFactory();
    }

    @Override
    public Object sendRequest(String method, Bundle data) {
        if (GlobalContext.getContext() == null) {
            throw new IllegalStateException("SDK not initialised");
        }
        return GlobalContext.getContext().getContentResolver().call(mUri, method == null ? "" : method, null, data);
    }
}
