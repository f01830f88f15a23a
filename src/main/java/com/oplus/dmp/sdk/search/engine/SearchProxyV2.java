/*
 * Variant of SearchProxy that takes an already built StandardSearchRequest, stamps it with this
 * proxy's index name and API version, and sends it through the inherited connector and bundle
 * logic.
 */
package com.oplus.dmp.sdk.search.engine;

import android.database.Cursor;
import android.os.Bundle;

import com.oplus.dmp.sdk.client.SearchClient;
import com.oplus.dmp.sdk.common.log.Logger;

public class SearchProxyV2 extends SearchProxy {

    private static final String TAG = "SearchProxyV2";

    public SearchProxyV2(SearchClient client, String indexName, int apiVersion) {
        super(client, indexName, apiVersion);
    }

    public CustomCursor search(StandardSearchRequest request) {
        // Overwrites the caller's request object in place, so a request reused across proxies
        // keeps the last proxy's index and version.
        request.mIndex = mIndexName;
        request.mApiVersion = mApiVersion;
        Bundle info = getSearchBundle(request);
        Cursor cursor = mConnector.search("customQuery", info);
        // Follows the same failure rule as SearchProxy.search: a null or column-less cursor gives
        // null, and a cursor that is present is closed first.
        if (cursor != null && cursor.getColumnCount() > 0) {
            return new CustomCursor(cursor);
        } else {
            Logger.w(TAG, "query failed");
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }
}
