/*
 * Lists the segmentation modes a tokenizer can be asked for, each carrying the mode string that
 * getName returns, with a pinyin variant for each of the six base modes; fromValue maps a mode
 * string back to its constant.
 */
package com.oplus.dmp.sdk.analyzer.tokenizer;

import androidx.annotation.Keep;

/* 断句方式 JiebaCutExactly-精确模式  JiebaCutForIndex-索引模式   JiebaCutFull-全部模式
 * SingleCharacter-单字符  SubString-子串 CutWhiteSpace-依据空格断句
 */
@Keep
public enum Segmenter implements IRemoteTokenizer {
    SINGLE_CHARACTER("SingleCharacter"),
    SUB_STRING("SubStringV1"),
    CUT_WHITESPACE("CutWhiteSpace"),
    CUT_EXACTLY("JiebaCutExactly"),
    CUT_FOR_INDEX("JiebaCutForIndex"),
    CUT_FULL("JiebaCutFull"),
    SINGLE_CHARACTER_PINYIN("SingleCharacterPinYin"),
    SUB_STRING_PINYIN("SubStringV1PinYin"),
    CUT_WHITESPACE_PINYIN("CutWhiteSpacePinYin"),
    CUT_EXACTLY_PINYIN("JiebaCutExactlyPinYin"),
    CUT_FOR_INDEX_PINYIN("JiebaCutForIndexPinYin"),
    CUT_FULL_PINYIN("JiebaCutFullPinYin");

    private final String mName;

    Segmenter(String name) {
        mName = name;
    }

    /**
     * find value by name
     *
     * @param name name
     * @return Segmenter
     */
    public static IRemoteTokenizer fromValue(String name) {
        // Matching is exact and case-sensitive; an unknown or null name falls through to null
        // rather than throwing, so callers must check the result.
        for (Segmenter type : Segmenter.values()) {
            if (type.getName().equals(name)) {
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
