/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree; minified names): queries one endpoint of a service's content provider
 * (content://authority/endpoint/method) with the request as query arguments; the reply is a
 * cursor whose extras hold the status.
 */
package providercall;

import android.net.Uri;
import android.os.Bundle;

import app.bundle.call.BundleCallBase;
import app.bundle.call.CursorResponse;
import app.ipc.IpcResponse;

import com.oplus.dmp.sdk.GlobalContext;

public class CursorProviderCall extends BundleCallBase {
    private final Uri mUri;

    public CursorProviderCall(String authority, String endpoint) {
        super(null);
        mUri = Uri.parse("content://" + authority + "/" + endpoint);
    }

    @Override
    public IpcResponse.ResponseBuilder createBuilder() {
        return new CursorResponse.CursorResponseFactory();
    }

    @Override
    public Object sendRequest(String method, Bundle data) {
        if (GlobalContext.getContext() == null) {
            throw new IllegalStateException("SDK not initialised");
        }
        Uri uri = method == null ? mUri : Uri.withAppendedPath(mUri, method);
        return GlobalContext.getContext().getContentResolver().query(uri, null, data, null);
    }
}
