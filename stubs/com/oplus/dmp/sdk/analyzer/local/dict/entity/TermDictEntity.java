/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): a term dictionary: each term's frequency and their total.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.entity;

import java.util.HashMap;

public class TermDictEntity {
    public final HashMap<String, Integer> termFreq;
    public final long totalFreq;

    public TermDictEntity(HashMap<String, Integer> termFreq, long totalFreq) {
        this.termFreq = termFreq;
        this.totalFreq = totalFreq;
    }
}
