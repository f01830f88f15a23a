/*
 * Resolves week mentions such as 上周, 这个星期 or 下下礼拜 to a Monday-to-Sunday span and adds it to the
 * shared collection. The span is built as a start and end Calendar. The matched words are replaced
 * by U+001F in the returned sentence.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.text.TextUtils;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse the mention of a recent week, such as this week,last week
 *
 */
public class RecentWeekDetector extends AbstractTimeDetector {
    private static final String TAG = "RecentWeekDetector";

    private static final int SEX_DAY = 6;
    /**
     * Group 1 is the whole run of 上/这/下 before the week word; the optional 个 allows both "上周" and "上个周".
     */
    private static final Pattern LAST_WEEK_PATTERN = Pattern
            .compile("([上这下]+)个?((礼拜)|(周)|(星期))");

    @Override
    public String onDetect(String input, TimeNerCollection output) {
        Matcher timeKeyWordMatcher = LAST_WEEK_PATTERN.matcher(input);
        while (timeKeyWordMatcher.find()) {
            String timeKeyWord = timeKeyWordMatcher.group();
            Logger.d(TAG, "matcher result : " + timeKeyWord);

            String matchedDayStr = timeKeyWordMatcher.group(1);
            if (TextUtils.isEmpty(matchedDayStr)) {
                continue;
            }
            Logger.d(TAG, "matchedDayStr = " + matchedDayStr);
            int weekNumber = 0;
            // The offset is the net count of 下 minus 上, so "上上周" gives −2 and "下周" gives 1. 这, or
            // a balanced mix such as "上下周", gives 0.
            for (char prefix : matchedDayStr.toCharArray()) {
                switch (prefix) {
                    case '下':
                        weekNumber++;
                        break;
                    case '上':
                        weekNumber--;
                        break;
                    case '这':
                    default:
                        break;
                }
            }
            Logger.d(TAG, "weekNumber = " + weekNumber);
            // The current date is moved by whole weeks first. Then the first day of the week is
            // set to Monday before DAY_OF_WEEK is set, so that a Sunday resolves to the Monday
            // before it rather than the one after, as it would in a locale whose weeks start on
            // Sunday.
            Calendar correspondingTagMidCalendar = Calendar.getInstance();
            correspondingTagMidCalendar.add(Calendar.WEEK_OF_YEAR, weekNumber);
            if (correspondingTagMidCalendar.getFirstDayOfWeek() != Calendar.MONDAY) {
                Logger.d(TAG, "current calendar , first day of week is not monday");
                correspondingTagMidCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            }
            correspondingTagMidCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // The end is a clone of the Monday moved forward six days, which gives the Sunday of
            // the same week. Both calendars keep the current time of day.
            Calendar correspondingTagEndCalendar = (Calendar) correspondingTagMidCalendar.clone();
            correspondingTagEndCalendar.add(Calendar.DAY_OF_YEAR, SEX_DAY);

            output.addTimeNerInfo(timeKeyWord, correspondingTagMidCalendar,
                    correspondingTagEndCalendar);
        }
        // Every match is replaced by U+001F before the sentence goes to the next detector.
        return timeKeyWordMatcher.replaceAll("\u001F");
    }
}
