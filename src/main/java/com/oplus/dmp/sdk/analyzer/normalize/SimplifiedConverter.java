/*
 * Converts text one character at a time through a lookup table given at construction, meant for
 * traditional-to-simplified conversion; characters without an entry are copied unchanged.
 */
package com.oplus.dmp.sdk.analyzer.normalize;

import util.StringUtils;

import com.oplus.dmp.sdk.common.log.Logger;

import java.util.HashMap;

/**
 * 繁简转化工具类
 *
 */
public class SimplifiedConverter {

    public static final String TAG = SimplifiedConverter.class.getSimpleName();

    /**
     * 创建繁简转化工具类
     *
     * @param mapping 繁简转化表
     */
    public SimplifiedConverter(HashMap<String, String> mapping) {
        mTraditionalSimplifiedTable = mapping;
    }

    private HashMap<String, String> mTraditionalSimplifiedTable;

    /**
     * 繁简转化
     *
     * @param str 要转化的原始文本
     * @return 转化后的文本
     */
    public String toSimple(String str) {
        Logger.d(TAG, "entry toSimple");

        // With no table or an empty one, and for null or empty input, the input is returned as it
        // is, so null stays null.
        if (mTraditionalSimplifiedTable == null || mTraditionalSimplifiedTable.isEmpty()) {
            Logger.i(TAG, "Simplified-Traditional table is empty");
            return str;
        }

        if (str == null || StringUtils.isEmpty(str)) {
            Logger.i(TAG, "str is empty");
            return str;
        }
        StringBuilder sb = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            // Each lookup key is one UTF-16 char, so a character outside the BMP is looked up as
            // two separate halves. A mapped value may be longer than one char, e.g. a table with x
            // mapped to "yz" turns "axb" into "ayzb".
            String c = str.substring(i, i + 1);
            if (mTraditionalSimplifiedTable.containsKey(c)) {
                String simple = mTraditionalSimplifiedTable.get(c);
                sb.append(simple);
                Logger.d(TAG, c + " convert to :" + simple);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
