/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): one term of an analysed query and its weight.
 */
package com.oplus.dmp.sdk.analyzer.bean;

public class AnalyzedTerm {
    private final String word;
    private final double weight;

    public AnalyzedTerm(String word, double weight) {
        this.word = word;
        this.weight = weight;
    }

    public String getWord() {
        return word;
    }

    public double getWeight() {
        return weight;
    }
}
