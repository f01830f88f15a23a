/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the time phrases the detectors found.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeNerCollection {
    private final List<TimeNerInfo> mTimeNerInfos = new ArrayList<>();

    public void addTimeNerInfo(TimeNerInfo info) {
        mTimeNerInfos.add(info);
    }

    /** Adds the phrase naming the days from start to end (year, month and day ranges of the two dates). */
    public void addTimeNerInfo(String keyword, Calendar start, Calendar end) {
        TimeNerInfo info = new TimeNerInfo(keyword);
        info.setYearRange(new Pair<>(start.get(Calendar.YEAR), end.get(Calendar.YEAR)));
        info.setMonthRange(new Pair<>(start.get(Calendar.MONTH) + 1, end.get(Calendar.MONTH) + 1));
        info.setDayRange(new Pair<>(start.get(Calendar.DAY_OF_MONTH), end.get(Calendar.DAY_OF_MONTH)));
        mTimeNerInfos.add(info);
    }
}
