/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the terms of one analysed query text.
 */
package com.oplus.dmp.sdk.analyzer.bean;

import java.util.List;

public class QueryAnalyzeResult {
    private final String query;
    private final List<AnalyzedTerm> analyzedTerms;

    public QueryAnalyzeResult(String query, List<AnalyzedTerm> analyzedTerms) {
        this.query = query;
        this.analyzedTerms = analyzedTerms;
    }

    public List<AnalyzedTerm> getAnalyzedTerms() {
        return analyzedTerms;
    }
}
