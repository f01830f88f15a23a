/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): a normalisation of dictionary lines.
 */
package com.oplus.dmp.sdk.analyzer.normalize;

public interface INormalize {
    String normalize(String text);
}
