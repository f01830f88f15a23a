/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): a query and the rewritten forms its preprocessing gave.
 */
package com.oplus.dmp.sdk.querypreprocess;

import java.util.ArrayList;
import java.util.List;

public class QueryPreProcessContext {
    private final String originalQuery;
    private final List<ProcessedQuery> results = new ArrayList<>();

    public QueryPreProcessContext(String originalQuery) {
        this.originalQuery = originalQuery;
    }

    public String getOriginalQuery() {
        return originalQuery;
    }

    public List<ProcessedQuery> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "QueryPreProcessContext{" + originalQuery + " -> " + results + "}";
    }
}
