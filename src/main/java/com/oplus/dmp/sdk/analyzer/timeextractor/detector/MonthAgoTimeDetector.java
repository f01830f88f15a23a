/*
 * Turns "x月前" mentions into a month range from January up to month x. Each match is added to the
 * shared collection, and the matches are blanked out of the sentence that is returned.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse time expressions like 'x月前'. e.g.,三月前, 11月前
 *
 */
public class MonthAgoTimeDetector extends AbstractTimeDetector {
    private static final String TAG = MonthAgoTimeDetector.class.getSimpleName();

    private static final Pattern MONTH_AGO_PATTERN = Pattern.compile(
            "(十[一二]|1[0-2]|[1-9一二三四五六七八九十])月前"
    );

    @Override
    public String onDetect(String input, TimeNerCollection output) {
        Logger.d(TAG, "entry onDetect");
        Matcher monthAgoMatcher;
        monthAgoMatcher = MONTH_AGO_PATTERN.matcher(input);
        while (monthAgoMatcher.find()) {
            String monthAgoString = monthAgoMatcher.group();
            TimeNerInfo input1 = new TimeNerInfo(monthAgoString);
            Logger.d(TAG, "matcher result : " + monthAgoString);

            String monthNumberString = monthAgoMatcher.group(1);
            if (!CHN_NUM_MAP.containsKey(monthNumberString)) {
                Logger.w(TAG,
                        "wrong regex pattern in processPastedMonthPattern! "
                                + "just skip and return original query");
            } else {
                // The lower bound is fixed at 1 and the upper bound is the matched month. For
                // example, "三月前" and "3月前" both give (1, 3), and "十二月前" gives (1, 12).
                int monthUpperBound = CHN_NUM_MAP.get(monthNumberString);
                input1.setMonthRange(new Pair<>(1, monthUpperBound));
                output.addTimeNerInfo(input1);
            }
        }
        // Every match is replaced by one U+001F character before the sentence is handed on.
        return monthAgoMatcher.replaceAll("\u001F");
    }
}
