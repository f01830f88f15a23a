/*
 * Forwards a query string and an argument bundle to the dmp server's search endpoint and returns
 * the reply cast to a Cursor.
 */
package search.proxy;

import android.database.Cursor;
import android.os.Bundle;

import app.bundle.call.BundleCallBase;

import providercall.CursorProviderCall;

public class SearchServiceProxy {

    public final BundleCallBase client = new CursorProviderCall("com.oplus.dmp.server", "search");

    public Cursor search(String q, Bundle args) {
        return (Cursor) this.client.invoke(q, args);
    }

}
