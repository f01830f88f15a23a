/*
 * Recognises quarter mentions such as "第二季度" or "3季度" and records each one as a three-month range
 * in the shared collection. The quarter number is read back from the input by its position before
 * the trailing 季度. All matches are replaced by U+001F in the sentence that is returned.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse the mention of a quarter,
 * such as "第一季度,第二季度,第三季度,第四季度,1季度,2季度,3季度,4季度"
 *
 */
public class QuarterTimeDetector extends AbstractTimeDetector {
    /**
     * The 第 prefix is optional, and the quarter is one Chinese numeral or one digit from 1 to 4.
     */
    private static final Pattern QUARTER_PATTERN = Pattern.compile(
            "第?[一二三四1234]季度"
    );
    private static final String TAG = QuarterTimeDetector.class.getSimpleName();
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int SEVEN = 7;
    private static final int NINE = 9;
    private static final int TWELVE = 12;
    private static final int TWO = 2;
    private static final int SEX = 6;
    private static final int TEN = 10;

    @Override
    public String onDetect(String input, TimeNerCollection output) {
        Logger.d(TAG, "entry onDetect");
        Matcher quarterMatcher = QUARTER_PATTERN.matcher(input);
        while (quarterMatcher.find()) {
            String quarter = quarterMatcher.group();
            TimeNerInfo input1 = new TimeNerInfo(quarter);
            Logger.d(TAG, "matcher result : " + quarter);
            // Each match ends with the two characters of 季度, so the quarter numeral sits three
            // characters before end(). In the input "今年第二季度" the match ends at index 6, and
            // substring(3, 4) gives "二".
            int end = quarterMatcher.end();
            if (end < THREE) {
                Logger.w(TAG, "end less than 3");
            } else {
                String number = input.substring(end - THREE, end - TWO);
                // Quarter n maps to months 3n−2 through 3n. Quarter 1 gives (1, 3), quarter 2
                // gives (4, 6), quarter 3 gives (7, 9) and quarter 4 gives (10, 12).
                switch (number) {
                    case "一":
                    case "1":
                        input1.setMonthRange(new Pair<>(1, THREE));
                        break;
                    case "二":
                    case "2":
                        input1.setMonthRange(new Pair<>(FOUR, SEX));
                        break;
                    case "三":
                    case "3":
                        input1.setMonthRange(new Pair<>(SEVEN, NINE));
                        break;
                    case "四":
                    case "4":
                        input1.setMonthRange(new Pair<>(TEN, TWELVE));
                        break;
                    default:
                        Logger.w(TAG, "Regular matching wrong!");
                        continue;
                }
                output.addTimeNerInfo(input1);
            }
        }
        // Matches are replaced by U+001F so that later detectors skip them.
        return quarterMatcher.replaceAll("\u001F");
    }
}
