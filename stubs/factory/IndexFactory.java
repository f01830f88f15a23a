/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree; minified names): makes the index proxy of an index.
 */
package factory;

import com.oplus.dmp.sdk.index.IndexProxy;

public class IndexFactory {
    public IndexProxy createIndexProxy(String indexName, int apiVersion) {
        return new IndexProxy(indexName, apiVersion);
    }
}
