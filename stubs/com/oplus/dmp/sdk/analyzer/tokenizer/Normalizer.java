/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the normalising steps of a searched field (before its Segmenter).
 */
package com.oplus.dmp.sdk.analyzer.tokenizer;

public enum Normalizer implements IRemoteTokenizer {
    TO_LOWER("ToLower"),
    TO_SIMPLIFIED_CHINESE("ToSimplifiedChinese");

    private final String mName;

    Normalizer(String name) {
        mName = name;
    }

    public static IRemoteTokenizer fromValue(String name) {
        for (Normalizer type : values()) {
            if (type.mName.equals(name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return mName;
    }
}
