/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): an index config as the service stores it.
 */
package com.oplus.dmp.sdk.index.config;

import org.json.JSONException;

public interface IIndexConfig {
    String toJsonString() throws JSONException;
}
