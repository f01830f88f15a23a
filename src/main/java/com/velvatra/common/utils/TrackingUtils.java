package com.velvatra.common.utils;

import android.content.Context;

import java.util.Map;

/**
 * StatisticsUtils under the name its callers import, with the report forms they call handing on
 * to the statistics event they stand for.
 */
public abstract class TrackingUtils extends StatisticsUtils {

    public static void reportEvent(Context context, String key) {
        statisticsCommon(context, key);
    }

    public static void reportEvent(Context context, String key, String id) {
        statisticsCommonEvent(context, key, id);
    }

    public static void reportCommonEvent(Context context, String key, String id) {
        statisticsCommonEvent(context, key, id);
    }

    public static void reportSimpleEvent(Context context, String key) {
        statisticsSimpleEvent(context, key);
    }

    public static void reportMapEvent(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void track(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void reportFileOpenMode(Context context, String key, Map map) {
        statisticsChangeFileModel(context, key, map);
    }

    public static void reportEntryLaunch(Context context, String entry) {
        statisticsEntryLaunch(context, entry, "", "");
    }

    public static void reportEntryLaunch(Context context, String entry, String cardContentComb, String landingPage) {
        statisticsEntryLaunch(context, entry, cardContentComb, landingPage);
    }

    public static void reportPageExposure(Context context, String cardContentComb, String pageName, String parentPageName) {
        statisticsPageExposure(context, cardContentComb, pageName, parentPageName);
    }

    public static void reportClickEvent(Context context, String cardContentComb, String pageName, String parentPageName) {
        statisticsPageExposure(context, cardContentComb, pageName, parentPageName);
    }

    public static void reportRecycleBinFileCount(Context context, int action, long count) {
        statisticsRecycleBinFileCount(context, action, count);
    }

    public static void reportRecycleBinSavedDate(Context context, int action, long savedDate) {
        statisticsRecycleBinSavedDate(context, action, savedDate);
    }

    public static void reportShowDfmEntry(Context context, String deviceName) {
        statisticsShowDfmEntry(context, deviceName);
    }
}
