/*
 * Finds year mentions, either as numerals or as 去年, 前年 and 今年, and records each one as a
 * single-year range in the shared collection. Relative words are resolved from the current year.
 * Numerals are converted character by character through CHN_NUM_MAP, and a two-digit result is
 * given a century. All matches, including ones that could not be converted, are replaced by U+001F
 * in the returned sentence.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import util.StringUtils;

import android.text.TextUtils;
import android.util.Pair;

import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerInfo;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Described by the regular expression extraction, and then converted into time semantics which can
 * be interpreted by machine.
 *
 */
public class YearTimeDetector extends AbstractTimeDetector {
    private static final String TAG = YearTimeDetector.class.getSimpleName();
    //Represents the 0-9 or Chinese numeral characters
    private static final String NUMBER_STR = "[0-9零一二两三四五六七八九十]";
    //regex for finding the occurrence of a year in raw query
    private static final String REGEX = "(" + NUMBER_STR + "{4})年*|("
            + NUMBER_STR + "{1,3})年|[去前今]年";
    /**
     * There are three alternatives: four numerals followed by any number of 年 (group 1), one to
     * three numerals followed by 年 (group 2), or 去年/前年/今年 (neither group set). Because the
     * four-numeral form does not require 年, a bare run such as "2023" also matches.
     */
    private static final Pattern YEAR_PATTERN = Pattern.compile(REGEX);
    /**
     * This pattern is used when StringUtils.isNumeric accepts the whole input, and it then matches
     * only an input of exactly four digits.
     */
    private static final Pattern YEAR_PATTERN_FULL_NUMBER = Pattern.compile("^(\\d{4})$");
    private static final int HUNDRED = 100;

    /**
     * Prepend the century to a two-digit year, taken from the current year;
     * a two-digit year later than the current one belongs to the previous century.
     *
     * @param year1            current year
     * @param yearNumberBuffer two-digit year
     * @param yearNum          two-digit year as number
     * @param interpolation    interpolation
     */
    private void dealYear(int year1, StringBuilder yearNumberBuffer, int yearNum,
            int interpolation) {
        // With a current year of 2024, "30" is later than 24 and becomes 1930, while "15" becomes
        // 2015.
        if (year1 % interpolation < yearNum) {
            yearNumberBuffer.insert(0, year1 / interpolation - 1);
        } else {
            yearNumberBuffer.insert(0, year1 / interpolation);
        }
    }

    /**
     * Takes group 1 or, failing that, group 2, and returns −1 when neither is set. Each
     * character's map value is appended as decimal text, and conversion stops at the first
     * character that has no entry. For example, "二零二三" becomes 2023, and a run beginning with 两
     * gives an empty buffer and −1.
     */
    private int getYearNumber(Matcher yearMatcher, int year) {
        StringBuilder yearNumberBuffer = new StringBuilder();
        String matchedBefore = yearMatcher.group(1);
        if (TextUtils.isEmpty(matchedBefore)) {
            matchedBefore = yearMatcher.group(2);
        }
        if (TextUtils.isEmpty(matchedBefore)) {
            return -1;
        }
        for (int i = 0; i < matchedBefore.length(); i++) {
            String yearChar = matchedBefore.substring(i, i + 1);
            if (!CHN_NUM_MAP.containsKey(yearChar)) {
                Logger.w(TAG, "CHN_NUM_MAP exclude : " + yearChar);
                break;
            }
            yearNumberBuffer.append(CHN_NUM_MAP.get(yearChar));
        }
        if (yearNumberBuffer.length() == 0) {
            Logger.w(TAG, "yearNum string is empty");
            return -1;
        } else {
            int yearNum = Integer.parseInt(yearNumberBuffer.toString());
            // Only a two-digit result gets a century prefix, so "五年" stays 5 and "二三年" becomes
            // 2023 in the year 2024.
            if (yearNumberBuffer.length() == 2) {
                dealYear(year, yearNumberBuffer, yearNum, HUNDRED);
            }
            return Integer.parseInt(yearNumberBuffer.toString());
        }
    }

    /**
     * The current year is read once per call, and the relative words are resolved from it. Numeric
     * matches use getYearNumber, and a −1 result skips the match without adding anything. "去年" in
     * 2024 yields (2023, 2023).
     */
    @Override
    public String onDetect(String input, TimeNerCollection output) {
        Logger.d(TAG, "entry onDetect");
        Matcher yearMatcher;
        if (StringUtils.isNumeric(input)) {
            yearMatcher = YEAR_PATTERN_FULL_NUMBER.matcher(input);
        } else {
            yearMatcher = YEAR_PATTERN.matcher(input);
        }
        Calendar calendar = Calendar.getInstance();
        while (yearMatcher.find()) {
            String timeKeyWord = yearMatcher.group();
            Logger.d(TAG, "matcher result : " + timeKeyWord);
            TimeNerInfo input1 = new TimeNerInfo(timeKeyWord);

            int year = calendar.get(Calendar.YEAR);
            int yearRes;
            switch (timeKeyWord) {
                case "前年":
                    yearRes = year - 2;
                    break;
                case "去年":
                    yearRes = year - 1;
                    break;
                case "今年":
                    yearRes = year;
                    break;
                default:
                    yearRes = getYearNumber(yearMatcher, year);
                    if (-1 == yearRes) {
                        continue;
                    }
                    break;
            }
            input1.setYearRange(new Pair<>(yearRes, yearRes));
            output.addTimeNerInfo(input1);
        }
        return yearMatcher.replaceAll("\u001F");
    }
}
