/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the rewriting steps a query may go through.
 */
package com.oplus.dmp.sdk.querypreprocess;

public enum PreProcessType {
    NORMALIZE,
    ERROR_CORRECT
}
