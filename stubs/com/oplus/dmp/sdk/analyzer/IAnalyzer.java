/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): splits a query into weighted terms.
 */
package com.oplus.dmp.sdk.analyzer;

import com.oplus.dmp.sdk.analyzer.bean.AnalyzedResult;
import com.oplus.dmp.sdk.common.exception.ParseException;

public interface IAnalyzer {
    AnalyzedResult analyze(String query) throws ParseException;
}
