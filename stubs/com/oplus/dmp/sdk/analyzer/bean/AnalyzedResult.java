/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the analysis of a query as the analyzer returns it.
 */
package com.oplus.dmp.sdk.analyzer.bean;

public class AnalyzedResult {
    private final QueryAnalyzeResult originalQueryAnalyzeResult;

    public AnalyzedResult(QueryAnalyzeResult originalQueryAnalyzeResult) {
        this.originalQueryAnalyzeResult = originalQueryAnalyzeResult;
    }

    public QueryAnalyzeResult getOriginalQueryAnalyzeResult() {
        return originalQueryAnalyzeResult;
    }
}
