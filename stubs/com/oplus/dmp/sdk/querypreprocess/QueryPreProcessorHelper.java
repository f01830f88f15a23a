/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): rewrites a query before it is searched. NORMALIZE turns
 * full-width characters into their ASCII forms (each bit of the normalize types enables one: 2
 * full-width letters and digits, 4 full-width punctuation, 8 the ideographic space, 16 case, 32
 * runs of spaces, 64 outer spaces); ERROR_CORRECT shrinks a character typed three or more times in
 * a row to one ("fiiile" becomes "file", "book" stays). A step that changes nothing adds no result.
 */
package com.oplus.dmp.sdk.querypreprocess;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class QueryPreProcessorHelper {
    private final List<PreProcessType> mTypes;
    private int mNormalizeTypes = 0xFE;

    public QueryPreProcessorHelper(PreProcessType... types) {
        mTypes = Arrays.asList(types);
    }

    public void setNormalizeTypes(int normalizeTypes) {
        mNormalizeTypes = normalizeTypes;
    }

    public QueryPreProcessContext doPreProcess(String query) {
        QueryPreProcessContext context = new QueryPreProcessContext(query);
        if (query == null) {
            return context;
        }
        String current = query;
        for (PreProcessType type : mTypes) {
            String rewritten = type == PreProcessType.NORMALIZE ? normalize(current) : correct(current);
            if (!rewritten.isEmpty() && !rewritten.equals(current)) {
                context.getResults().add(new ProcessedQuery(rewritten, type));
                current = rewritten;
            }
        }
        return context;
    }

    private String normalize(String query) {
        StringBuilder out = new StringBuilder(query.length());
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (c == '\u3000' && (mNormalizeTypes & 8) != 0) {
                c = ' ';
            } else if (c >= '\uFF01' && c <= '\uFF5E') {
                char ascii = (char) (c - 0xFEE0);
                boolean letterOrDigit = Character.isLetterOrDigit(ascii);
                if ((letterOrDigit && (mNormalizeTypes & 2) != 0) || (!letterOrDigit && (mNormalizeTypes & 4) != 0)) {
                    c = ascii;
                }
            }
            out.append(c);
        }
        String text = out.toString();
        if ((mNormalizeTypes & 16) != 0) {
            text = text.toLowerCase(Locale.ROOT);
        }
        if ((mNormalizeTypes & 32) != 0) {
            text = text.replaceAll(" {2,}", " ");
        }
        if ((mNormalizeTypes & 64) != 0) {
            text = text.trim();
        }
        return text;
    }

    private static String correct(String query) {
        StringBuilder out = new StringBuilder(query.length());
        int i = 0;
        while (i < query.length()) {
            int end = i;
            while (end + 1 < query.length() && query.charAt(end + 1) == query.charAt(i)) {
                end++;
            }
            // A pair is kept (common in words); three or more of a kind shrink to one.
            int run = end - i + 1;
            out.append(query, i, i + (run == 2 ? 2 : 1));
            i = end + 1;
        }
        return out.toString();
    }
}
