/*
 * Holds one weighted search keyword as public mutable fields: the word, its target field, weight,
 * boost, synonym flag, occurrence count, match pattern and rewrite flag. The constructors fill
 * longer and longer leading runs of these fields and leave the rest at their declared defaults.
 * The static buildTermsFrom overloads turn arrays into one term per word. SearchExprJsonSerializer
 * writes these same fields one by one when an expression is sent.
 */
package com.oplus.dmp.sdk.search.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.common.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键词
 *
 */
@Keep
public class SearchTerm {
    /**
     * 分词pattern
     */
    public enum MatchPattern {
        /**
         * 前缀匹配
         */
        @SerializedName("Prefix")
        PREFIX,
        /**
         * 后缀匹配
         */
        @SerializedName("Suffix")
        SUFFIX,

        /**
         * 包含匹配
         */
        @SerializedName("Substring")
        SUBSTRING,
        /**
         * 全匹配
         */
        @SerializedName("TotalHit")
        TOTAL_HIT
    }


    /**
     * 词本身
     */
    public String word;

    /**
     * 词重要程度
     */
    public double wordWeight = 1.0;

    /**
     * 关键字所在field
     */
    public String field;

    /**
     * 同义词矫正
     */
    public double boost = 1.0;

    /**
     * 是否同义词
     */
    public boolean isSynonym = false;

    /**
     * 词组中，这个关键词的出现次数
     */
    public int freq = 1;

    /**
     * 分词类型
     */
    public MatchPattern matchPattern = MatchPattern.TOTAL_HIT;

    /**
     * 是否重写过搜索模型
     */
    public boolean isRewriteQuery = false;

    /**
     * Leaves wordWeight and boost at 1.0, isSynonym false, freq 1, matchPattern TOTAL_HIT and
     * isRewriteQuery false.
     */
    public SearchTerm(String word, String field) {
        this.word = word;
        this.field = field;
    }

    public SearchTerm(String word, String field, double wordWeight,
                      double boost) {
        this.word = word;
        this.field = field;
        this.wordWeight = wordWeight;
        this.boost = boost;
    }

    public SearchTerm(String word, String field, double wordWeight,
                      double boost, boolean isSynonym) {
        this.word = word;
        this.field = field;
        this.wordWeight = wordWeight;
        this.boost = boost;
        this.isSynonym = isSynonym;
    }


    /**
     * This is the only constructor that sets freq. matchPattern and isRewriteQuery can only be
     * changed afterwards through their public fields.
     */
    public SearchTerm(String word, String field, double wordWeight,
                      double boost, boolean isSynonym, int freq) {
        this.word = word;
        this.field = field;
        this.wordWeight = wordWeight;
        this.boost = boost;
        this.isSynonym = isSynonym;
        this.freq = freq;
    }

    /**
     * 从关键词组及对应的字段、权重中创建terms
     */
    public static List<SearchTerm> buildTermsFrom(String[] words, String[] fields,
                                                  double[] wordWeights, double[] boosts) {
        // The words array sets the count, so fields, wordWeights and boosts must each hold at
        // least words.length entries or an ArrayIndexOutOfBoundsException is thrown; extra entries
        // are ignored. Example: words {a,b}, fields {title,body}, weights {2.0,1.0} and boosts
        // {1.0,0.5} give a(title,2.0,1.0) and b(body,1.0,0.5).
        List<SearchTerm> terms = new ArrayList<>(words.length);
        for (int i = 0; i < words.length; i++) {
            terms.add(new SearchTerm(words[i], fields[i], wordWeights[i], boosts[i]));
        }
        return terms;
    }

    /**
     * 从一个关键词组中创建terms
     */
    public static List<SearchTerm> buildTermsFrom(String[] words, String field,
                                                  double[] wordWeights, double boost) {
        // Every term shares the one field and boost, while each weight is taken by index from
        // wordWeights, which must be at least as long as words.
        List<SearchTerm> terms = new ArrayList<>(words.length);
        for (int i = 0; i < words.length; i++) {
            terms.add(new SearchTerm(words[i], field, wordWeights[i], boost));
        }
        return terms;
    }

    /**
     * 从一个关键词组中创建terms
     */
    public static List<SearchTerm> buildTermsFrom(String[] words, String field,
                                                  double wordWeight, double boost) {
        // An empty words array yields an empty list, and a null array throws a
        // NullPointerException at words.length.
        List<SearchTerm> terms = new ArrayList<>(words.length);
        for (String word : words) {
            terms.add(new SearchTerm(word, field, wordWeight, boost));
        }
        return terms;
    }

    /**
     * 从一个关键词组中创建terms
     */
    public static List<SearchTerm> buildTermsFrom(String[] words, String field) {
        // Delegates with weight and boost both 1.0, the same values the two-argument constructor
        // leaves in place.
        return buildTermsFrom(words, field, 1.0, 1.0);
    }

    /**
     * 从一个关键词组中创建terms
     */
    public static List<SearchTerm> buildTermsFrom(String[] words, String field,
                                                  double wordWeight) {
        return buildTermsFrom(words, field, wordWeight, 1.0);
    }

    @Override
    public String toString() {
        return GsonHelper.toJson(this);
    }

}
