/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the tokenizer of a wire name.
 */
package com.oplus.dmp.sdk.analyzer.tokenizer;

import com.oplus.dmp.sdk.common.exception.ParseException;

public final class RemoteTokenizerFactory {
    private RemoteTokenizerFactory() {
    }

    public static IRemoteTokenizer create(String name) throws ParseException {
        IRemoteTokenizer tokenizer = Segmenter.fromValue(name);
        if (tokenizer == null) {
            tokenizer = Normalizer.fromValue(name);
        }
        if (tokenizer == null) {
            throw new ParseException("unknown tokenizer: " + name);
        }
        return tokenizer;
    }
}
