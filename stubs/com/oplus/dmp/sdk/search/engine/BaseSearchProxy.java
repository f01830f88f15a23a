/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the base of the search proxies.
 */
package com.oplus.dmp.sdk.search.engine;

public abstract class BaseSearchProxy extends SearchEngineBase {
}
