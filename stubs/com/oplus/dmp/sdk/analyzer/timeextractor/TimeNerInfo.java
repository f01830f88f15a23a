/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): a time phrase found in a query and the ranges it names.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor;

import android.util.Pair;

public class TimeNerInfo {
    private final String mKeyword;
    private Pair<Integer, Integer> mYearRange;
    private Pair<Integer, Integer> mMonthRange;
    private Pair<Integer, Integer> mDayRange;

    public TimeNerInfo(String keyword) {
        mKeyword = keyword;
    }

    public void setYearRange(Pair<Integer, Integer> yearRange) {
        mYearRange = yearRange;
    }

    public void setMonthRange(Pair<Integer, Integer> monthRange) {
        mMonthRange = monthRange;
    }

    public void setDayRange(Pair<Integer, Integer> dayRange) {
        mDayRange = dayRange;
    }
}
