/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the handle on one of the service's own indexes (such as its
 * file index), which the caller may only read once the user allowed it.
 */
package com.oplus.dmp.sdk.index;

import android.app.Activity;

public class IndexProxyV2 extends IndexProxy {
    public IndexProxyV2(String indexName) {
        super(indexName, 2);
    }

    /** Asks the service to let the caller read this index. */
    public boolean requestPermission(Activity activity) {
        return request("requestPermission", activity.getPackageName()).getInt(IndexProtocol.ARG_ERROR_CODE,
                IndexProtocol.ERROR_CODE_UNKNOWN) == IndexProtocol.ERROR_CODE_SUCCESS;
    }
}
