/*
 * Finds a month followed by a part of that month (early, middle or late ten days, start or end)
 * and records each one as a single-month range with a day range. Matches are scanned left to
 * right. Each valid match becomes a TimeNerInfo in the shared collection, and the sentence is
 * returned with every match replaced by a U+001F character.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse time expressions for a period of days within a month, such as "三月上旬", "十二月末"
 *
 */
public class DayPeriodInMonthTimeDetector extends AbstractTimeDetector {
    private static final String TAG = DayPeriodInMonthTimeDetector.class.getSimpleName();

    /**
     * Group 1 is a month from 1 to 12, written in digits or Chinese numerals. "月份*" accepts 月
     * followed by any number of 份. Group 2 is 上旬, 中旬 or 下旬, or a single 初 or 末.
     */
    private static final Pattern DAY_PERIOD_IN_MONTH_PATTERN = Pattern.compile(
            "(十[一二]|1[0-2]|[1-9一二三四五六七八九十])"
                    + "月份*([上中下]旬|[初末])"
    );

    private static final int TEN = 10;
    private static final int ONE = 1;
    private static final int TWENTY = 20;
    private static final int THIRTY_ONE = 31;

    @Override
    public String onDetect(String input, TimeNerCollection output) {
        Logger.d(TAG, "entry onDetect");
        Matcher dayPeriodInMonthMatcher = DAY_PERIOD_IN_MONTH_PATTERN.matcher(input);
        while (dayPeriodInMonthMatcher.find()) {
            String dayPeriodInMonthString = dayPeriodInMonthMatcher.group();
            TimeNerInfo input1 = new TimeNerInfo(dayPeriodInMonthString);
            Logger.d(TAG, "matcher result : " + dayPeriodInMonthString);
            String monthLowerBound = dayPeriodInMonthMatcher.group(1);
            if (!CHN_NUM_MAP.containsKey(monthLowerBound)) {
                Logger.w(TAG, "CHN_NUM_MAP exclude : " + monthLowerBound);
            } else {
                Integer monthNumber = CHN_NUM_MAP.get(monthLowerBound);
                String matchedRange = dayPeriodInMonthMatcher.group(2);
                if (matchedRange == null) {
                    Logger.w(TAG, "matchedRange is null");
                    continue;
                }
                // Only the first character of group 2 decides the day range, so 上旬 and 初 lead to
                // the same case.
                String matchedRangeString = matchedRange.substring(0, 1);
                if (monthNumber == null || monthNumber.intValue() == 0) {
                    continue;
                }
                // The month range starts and ends on the same month, so "十二月" gives (12, 12).
                input1.setMonthRange(new Pair<>(monthNumber, monthNumber));
                // The day ranges are 1–10, 10–20 and 20–31, so adjacent ranges share their
                // boundary days. The end of 31 is used for every month. For example, "三月下旬" gives
                // month (3, 3) and days (20, 31), and "二月末" gives days (20, 31) as well.
                switch (matchedRangeString) {
                    case "上":
                    case "初":
                        input1.setDayRange(new Pair<>(ONE, TEN));
                        break;
                    case "下":
                    case "末":
                        input1.setDayRange(new Pair<>(TWENTY, THIRTY_ONE));
                        break;
                    case "中":
                        input1.setDayRange(new Pair<>(TEN, TWENTY));
                        break;
                    default:
                        Logger.w(TAG, "Regular matching wrong! ,matchedRange : "
                                + matchedRangeString);
                        continue;
                }
                output.addTimeNerInfo(input1);
            }
        }
        // replaceAll rescans the whole input and puts U+001F in place of every match, including
        // matches skipped above, so the next detector does not see them again.
        return dayPeriodInMonthMatcher.replaceAll("\u001F");
    }
}
