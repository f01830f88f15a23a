/*
 * Base class for one link in a chain of time detectors; each link reads the chain's input sentence
 * and adds what it finds to a TimeNerCollection that all links share. detect hands the sentence
 * and collection to the subclass's onDetect, and passes the sentence that onDetect returns on
 * through chain.proceed. The subclasses in this package return the sentence with each match they
 * found replaced, so later links see only what is left. CHN_NUM_MAP is the shared table the
 * subclasses use to turn numerals into ints.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor.detector;

import util.StringUtils;

import com.oplus.dmp.sdk.analyzer.timeextractor.IDetector;
import com.oplus.dmp.sdk.analyzer.timeextractor.TimeNerCollection;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract detector implement of detector chain
 *
 */
public abstract class AbstractTimeDetector implements IDetector<String, TimeNerCollection> {
    public static final long MIN_TIMESTAMP = -62164708663822L;
    public static final int MONTH_NUM_PER_YEAR = 12;
    public static final int DAY_NUM_PER_MONTH = 30;
    public static final String BASE_TIME_RANGE_YEAR = "年";
    public static final String TIME_HALF = "半";
    public static final String TIME_HALF_DOWN = "下半";
    /**
     * Keys are single Chinese numerals, the digits 0 to 12 as strings, and the mixed forms 十1, 1一,
     * 十2 and 1二, which map to 11 or 12. Lookups are per whole key, so a string such as "二十" has no
     * entry.
     */
    public static final Map<String, Integer> CHN_NUM_MAP = new HashMap<String, Integer>() {
        {
            put("零", 0);
            put("一", 1);
            put("二", 2);
            put("三", 3);
            put("四", 4);
            put("五", 5);
            put("六", 6);
            put("七", 7);
            put("八", 8);
            put("九", 9);
            put("十", 10);
            put("十一", 11);
            put("十1", 11);
            put("1一", 11);
            put("十二", 12);
            put("十2", 12);
            put("1二", 12);
            put("0", 0);
            put("1", 1);
            put("2", 2);
            put("3", 3);
            put("4", 4);
            put("5", 5);
            put("6", 6);
            put("7", 7);
            put("8", 8);
            put("9", 9);
            put("10", 10);
            put("11", 11);
            put("12", 12);
        }
    };

    private static final int ZERO_NUM = 0;
    private static final int ONE_NUM = 1;
    private static final int TWO_NUM = 2;
    private static final int THREE_NUM = 3;
    private static final int FOUR_NUM = 4;
    private static final int FIVE_NUM = 5;
    private static final int SIX_NUM = 6;
    private static final int SEVEN_NUM = 7;
    private static final int EIGHT_NUM = 8;
    private static final int NINE_NUM = 9;
    private static final int TEN_NUM = 10;
    private static final int ELEVEN_NUM = 11;
    private static final int TWELVE_NUM = 12;

    /**
     * An empty input returns the collection as it stands without calling chain.proceed, and
     * onDetect is not run. Otherwise onDetect runs first, and its rewritten sentence is what
     * proceed receives.
     */
    @Override
    public TimeNerCollection detect(Chain<String, TimeNerCollection> chain) {
        String input = chain.getInput();
        if (StringUtils.isEmpty(input)) {
            return chain.getOutput();
        }
        return chain.proceed(onDetect(input, chain.getOutput()));
    }

    /**
     * Do detect
     *
     * @param input  input sentence
     * @param output NER data
     * @return The sentence to input into the next detector
     */
    public abstract String onDetect(String input, TimeNerCollection output);
}
