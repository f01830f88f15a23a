/*
 * Carries the parameters of a substring-style recall strategy: a keyword, the fields to search,
 * how those fields combine, the match pattern and whether content is searched. Both constructors
 * end in the validating one, which rejects bad input with the SDK's IllegalArgumentException and a
 * numeric code before any field is set. The SerializedName annotations give the JSON keys.
 */
package com.oplus.dmp.sdk.search.bean;

import android.text.TextUtils;

import com.velvatra.common.utils.ImmutableLists;
import com.google.gson.annotations.SerializedName;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;

import java.util.List;

public class SubstringMatchRecallStrategyParam {

    @SerializedName("fieldNames")
    private List<String> mFieldNames;

    @SerializedName("fieldRelation")
    private FieldRelation mFieldRelation;

    @SerializedName("keyword")
    private String mKeyword;

    @SerializedName("matchPattern")
    private SearchTerm.MatchPattern mMatchPattern;

    @SerializedName("isSearchContent")
    private boolean mIsSearchContent = false;

    public enum FieldRelation {
        @SerializedName("Or")
        OR,
        @SerializedName("And")
        AND
    }

    /**
     * Uses SUBSTRING matching, OR across fields and no content search.
     */
    public SubstringMatchRecallStrategyParam(String keyword, String... fieldNames) {
        this(keyword, SearchTerm.MatchPattern.SUBSTRING, FieldRelation.OR, false, fieldNames);
    }

    public SubstringMatchRecallStrategyParam(String keyword, SearchTerm.MatchPattern matchPattern, FieldRelation fieldRelation, boolean isSearchContent, String... fieldNames) {
        // Checks run in order: keyword (code 17), then matchPattern (code 18), then fieldRelation
        // (code 19). fieldNames itself is not checked, so an empty varargs list is accepted.
        if (TextUtils.isEmpty(keyword)) {
            throw new IllegalArgumentException("keyword is empty in like recall strategy param", 17);
        }
        if (matchPattern == null) {
            throw new IllegalArgumentException("matchPattern is null in like recall strategy param", 18);
        }
        // Fields are assigned only after all three checks have passed, so a thrown exception never
        // leaves a partly filled object.
        if (fieldRelation != null) {
            this.mFieldNames = ImmutableLists.unmodifiableListOf(fieldNames);
            this.mFieldRelation = fieldRelation;
            this.mKeyword = keyword;
            this.mMatchPattern = matchPattern;
            this.mIsSearchContent = isSearchContent;
            return;
        }
        throw new IllegalArgumentException("in the relation of field names list is null in like recall strategy param", 19);
    }
}
