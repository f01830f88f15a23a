/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the search proxy of API version 3 and later.
 */
package com.oplus.dmp.sdk.search.engine;

import com.oplus.dmp.sdk.client.SearchClient;

public class SearchProxyV3 extends SearchProxyV2 {
    public SearchProxyV3(SearchClient client, String indexName, int apiVersion) {
        super(client, indexName, apiVersion);
    }
}
