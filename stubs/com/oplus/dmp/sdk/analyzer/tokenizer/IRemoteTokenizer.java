/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): a text step the service applies to a searched field, known by its wire name.
 */
package com.oplus.dmp.sdk.analyzer.tokenizer;

public interface IRemoteTokenizer {
    String getName();
}
