/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): a plain term set and its longest term's length.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.entity;

import java.util.HashSet;

public class SimpleTermDictEntity {
    public final HashSet<String> terms;
    public final int maxLength;

    public SimpleTermDictEntity(HashSet<String> terms, int maxLength) {
        this.terms = terms;
        this.maxLength = maxLength;
    }
}
