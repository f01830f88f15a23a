/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): options of the local analyzer.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.entity;

public class LocalAnalyzerConfigure {
    private final boolean mCutAll;
    private final boolean mAsTermDictUseNerDict;

    private LocalAnalyzerConfigure(Builder builder) {
        mCutAll = builder.mCutAll;
        mAsTermDictUseNerDict = builder.mAsTermDictUseNerDict;
    }

    @Override
    public String toString() {
        return "LocalAnalyzerConfigure{cutAll=" + mCutAll + ", asTermDictUseNerDict=" + mAsTermDictUseNerDict + "}";
    }

    public static class Builder {
        private boolean mCutAll;
        private boolean mAsTermDictUseNerDict;

        public Builder setCutAll(boolean cutAll) {
            mCutAll = cutAll;
            return this;
        }

        public Builder setAsTermDictUseNerDict(boolean asTermDictUseNerDict) {
            mAsTermDictUseNerDict = asTermDictUseNerDict;
            return this;
        }

        public LocalAnalyzerConfigure build() {
            return new LocalAnalyzerConfigure(this);
        }
    }
}
