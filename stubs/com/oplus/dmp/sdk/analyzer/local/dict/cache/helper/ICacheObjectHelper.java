/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): reads and writes a dictionary cache file.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.helper;

public interface ICacheObjectHelper<T> {
    /** The cached object of the file, or null when it can't be read. */
    T getCache(String path);

    /** True when the object was written to the file. */
    boolean putCache(String path, T cache);
}
