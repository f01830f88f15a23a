/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree; minified names): makes the search client of a resource (index) name.
 */
package factory;

import com.oplus.dmp.sdk.client.SearchClient;

public class FileBean {
    public SearchClient createClient(String callingPackage, String resourceType, int apiVersion) {
        return new SearchClient(callingPackage, resourceType, apiVersion);
    }
}
