/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the analyzer that runs in the caller's process. Terms are the
 * runs of letters and digits of the lowercased query, each weighted by its share of the query's
 * letters; a run of CJK characters is one term.
 */
package com.oplus.dmp.sdk.analyzer.local;

import com.oplus.dmp.sdk.analyzer.IAnalyzer;
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedResult;
import com.oplus.dmp.sdk.analyzer.bean.AnalyzedTerm;
import com.oplus.dmp.sdk.analyzer.bean.QueryAnalyzeResult;
import com.oplus.dmp.sdk.analyzer.local.dict.entity.LocalAnalyzerConfigure;
import com.oplus.dmp.sdk.analyzer.local.dict.manager.DictManager;
import com.oplus.dmp.sdk.common.exception.ParseException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocalAnalyzer implements IAnalyzer {

    /** Loads the dictionaries; analysis is available once this returned true. */
    public static boolean init(LocalAnalyzerConfigure configure) {
        return DictManager.getInstance().init(configure);
    }

    @Override
    public AnalyzedResult analyze(String query) throws ParseException {
        if (query == null) {
            throw new ParseException("query is null");
        }
        Set<String> words = new LinkedHashSet<>();
        String text = query.toLowerCase(Locale.ROOT);
        StringBuilder run = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (Character.isLetterOrDigit(c)) {
                run.append(c);
            } else if (run.length() > 0) {
                words.add(run.toString());
                run.setLength(0);
            }
        }
        int letters = 0;
        for (String word : words) {
            letters += word.length();
        }
        List<AnalyzedTerm> terms = new ArrayList<>();
        for (String word : words) {
            terms.add(new AnalyzedTerm(word, (double) word.length() / letters));
        }
        return new AnalyzedResult(new QueryAnalyzeResult(query, terms));
    }
}
