/*
 * Resolves relative day words (day before yesterday through the day after the day after tomorrow)
 * against the device's current date. Each match becomes a TimeNerInfo whose day, month and year
 * ranges all point at that one date. The matched words are replaced by U+001F in the returned
 * sentence.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse the mention of a recent day,
 * such as "前天、昨天和今天"
 *
 */
public class RecentDayTimeDetector extends AbstractTimeDetector {
    private static final String TAG = RecentDayTimeDetector.class.getSimpleName();
    /**
     * At a position that starts with 大, the single-character class does not match, so the 大前 or 大后
     * alternatives consume the 大. "大前天" therefore yields group 1 "大前", not "前".
     */
    private static final Pattern RECENT_DAY_PATTERN = Pattern
            .compile("([前昨今明后]|大后|大前)天");
    private static final int THREE = 3;

    @Override
    public String onDetect(String input, TimeNerCollection output) {
        Logger.d(TAG, "entry onDetect");
        Matcher recentDayUnitTimeMatcher = RECENT_DAY_PATTERN.matcher(input);
        while (recentDayUnitTimeMatcher.find()) {
            String recentDayTime = recentDayUnitTimeMatcher.group();
            TimeNerInfo input1 = new TimeNerInfo(recentDayTime);
            Logger.d(TAG, "matcher result : " + recentDayTime);

            String matchedDayStr = recentDayUnitTimeMatcher.group(1);
            // A fresh Calendar is taken for each match, holding the current time in the default
            // time zone and locale.
            Calendar recentDay = Calendar.getInstance();
            // The offsets from today are: 前 −2, 昨 −1, 今 0, 明 +1, 后 +2, 大前 −3, 大后 +3. Calendar.add
            // carries the change across month and year ends. For example, 昨天 on 1 March resolves
            // to the last day of February.
            switch (matchedDayStr) {
                case "前":
                    recentDay.add(Calendar.DAY_OF_MONTH, -THREE + 1);
                    break;
                case "昨":
                    recentDay.add(Calendar.DAY_OF_MONTH, -1);
                    break;
                case "今":
                    break;
                case "明":
                    recentDay.add(Calendar.DAY_OF_MONTH, 1);
                    break;
                case "后":
                    recentDay.add(Calendar.DAY_OF_MONTH, THREE - 1);
                    break;
                case "大前":
                    recentDay.add(Calendar.DAY_OF_MONTH, -THREE);
                    break;
                case "大后":
                    recentDay.add(Calendar.DAY_OF_MONTH, THREE);
                    break;
                default:
                    Logger.w(TAG, "now do not support matchedDayStr: " + matchedDayStr);
                    continue;
            }
            input1.setDayRange(new Pair<>(recentDay.get(Calendar.DAY_OF_MONTH),
                    recentDay.get(Calendar.DAY_OF_MONTH)));
            // Calendar.MONTH counts from zero, so 1 is added to store months as 1–12.
            input1.setMonthRange(new Pair<>(recentDay.get(Calendar.MONTH) + 1,
                    recentDay.get(Calendar.MONTH) + 1));
            input1.setYearRange(new Pair<>(recentDay.get(Calendar.YEAR),
                    recentDay.get(Calendar.YEAR)));
            output.addTimeNerInfo(input1);
        }
        return recentDayUnitTimeMatcher.replaceAll("\u001F");
    }
}
