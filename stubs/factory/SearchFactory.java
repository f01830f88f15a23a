/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree; minified names): makes the search proxy that fits the service's API version.
 */
package factory;

import com.oplus.dmp.sdk.client.SearchClient;
import com.oplus.dmp.sdk.search.engine.SearchProxy;
import com.oplus.dmp.sdk.search.engine.SearchProxyV2;
import com.oplus.dmp.sdk.search.engine.SearchProxyV3;

public class SearchFactory {
    public SearchProxy createSearchProxy(SearchClient client, String indexName, int apiVersion) {
        if (apiVersion >= 3) {
            return new SearchProxyV3(client, indexName, apiVersion);
        }
        if (apiVersion == 2) {
            return new SearchProxyV2(client, indexName, apiVersion);
        }
        return new SearchProxy(client, indexName, apiVersion);
    }
}
