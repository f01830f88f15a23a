/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree; minified names): makes the analyzer that runs in the service.
 */
package factory;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oplus.dmp.sdk.analyzer.IAnalyzer;
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedResult;
import com.oplus.dmp.sdk.common.exception.ParseException;

import search.proxy.AnalyzeServiceProxy;

public class DocumentDownloadDispatcher {
    public IAnalyzer createAnalyzer(int apiVersion) {
        AnalyzeServiceProxy proxy = new AnalyzeServiceProxy();
        return query -> {
            Bundle bundle = new Bundle();
            bundle.putString("query", query);
            bundle.putInt("apiVersion", apiVersion);
            String json = proxy.analyze(bundle);
            if (json == null || json.isEmpty()) {
                throw new ParseException("analyze failed: " + query);
            }
            try {
                return new Gson().fromJson(json, AnalyzedResult.class);
            } catch (JsonSyntaxException e) {
                throw new ParseException("bad analyze result: " + e.getMessage());
            }
        };
    }
}
