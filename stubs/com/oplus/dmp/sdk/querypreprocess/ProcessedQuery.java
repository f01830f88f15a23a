/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): one rewritten form of a query and the step that made it.
 */
package com.oplus.dmp.sdk.querypreprocess;

public class ProcessedQuery {
    private final String rewrittenQuery;
    private final PreProcessType type;

    public ProcessedQuery(String rewrittenQuery, PreProcessType type) {
        this.rewrittenQuery = rewrittenQuery;
        this.type = type;
    }

    public String getRewrittenQuery() {
        return rewrittenQuery;
    }

    @Override
    public String toString() {
        return type + ":" + rewrittenQuery;
    }
}
