/*
 * Sends a bundle to the dmp server's analyze endpoint with the query_analyze method and returns
 * the reply's result string.
 */
package search.proxy;

import android.os.Bundle;

import app.bundle.call.BundleCallBase;

import com.oplus.dmp.sdk.common.log.Logger;

import providercall.BundleProviderCall;

public class AnalyzeServiceProxy {

    public static final String TAG = "a";
    public final BundleCallBase client = new BundleProviderCall("com.oplus.dmp.server", "analyze");

    public String analyze(Bundle bundle) {
        Bundle result = (Bundle) this.client.invoke("query_analyze", bundle);
        if (result != null) {
            // A reply without a result key gives "{}", while a null reply is logged and turned
            // into an empty string, so callers can tell the two cases apart.
            return result.getString("result", "{}");
        }
        Logger.w(TAG, "analyze request failed.");
        return "";
    }
}
