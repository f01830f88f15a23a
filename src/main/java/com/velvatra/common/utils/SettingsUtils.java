package com.velvatra.common.utils;

import android.content.Context;

import java.util.Map;

/**
 * The statistics events under the forms these callers use, each handing on to the StatisticsUtils
 * event it stands for.
 */
public abstract class SettingsUtils extends TrackingUtils {

    public static void onCommon(Context context, String key) {
        statisticsCommon(context, key);
    }

    public static void onEvent(Context context, String key) {
        statisticsCommon(context, key);
    }

    public static void recordEvent(Context context, String key) {
        statisticsSimpleEvent(context, key);
    }

    public static void setShown(Context context, String key) {
        statisticsSimpleEvent(context, key);
    }

    public static void reportEvent(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void onCommonWithMap(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void onEventWithParams(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void record(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void save(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void setValues(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void saveCategorySize(int type, String size) {
        dailySizeCategory(type, size);
    }
}
