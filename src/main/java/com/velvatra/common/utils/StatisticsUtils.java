/*
 * Builds analytics events and hands them to StatisticsReporter under one fixed group code, mostly
 * by turning a category number, action or parameter set into an event key and a string map. Many
 * entry points forward to statisticsCommon (no parameters) or statisticsEvent (with a map), and
 * both drop the event when the context is null. The enabled flag is checked only by the search,
 * simple-event, recycle-bin, item-click and daily-size methods and their aliases. Shared state is
 * the enabled flag, adSdkVersion, a map of last report times and a cache of masked entry names.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.text.TextUtils;

import app.track.core.StatisticsReporter;

import com.velvatra.common.MyApplication;
import com.velvatra.common.helper.FileTypeHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StatisticsUtils {
    private static final String TAG = "StatisticsUtils";
    /**
     * Holds the last report time in epoch milliseconds for each daily-size key, stored as Long
     * values. It lives only in memory, so it starts empty in each process and the first report for
     * each key always goes out.
     */
    public static final ConcurrentHashMap lastReportTimes = new ConcurrentHashMap();
    /**
     * Public switch. When it is false, the guarded methods return before building or sending
     * anything, while the other report methods still send.
     */
    public static boolean enabled = true;
    /**
     * Written by setAdSdkVersion; it starts as an empty string.
     */
    public static String adSdkVersion = "";
    /**
     * Caches the masked form of each entry string, keyed by the raw entry, for getEntryName.
     */
    public static Map entryNameCache = new ConcurrentHashMap();

    /**
     * Logs the key, then reports with id as the third argument and key as the fourth.
     * statisticsCustomParamsEvent uses the reverse order, so callers moving between the two must
     * swap them.
     */
    public static void statisticsCommonEvent(Context context, String key, String id) {
        if (context != null) {
            FileLogger.df(TAG, "onCommon " + key);
            StatisticsReporter.reportEvent(context, "20016", id, key, null);
        }
    }

    public static void statisticsCustomParamsEvent(Context context, String key, String id, Map map) {
        if (context != null) {
            StatisticsReporter.reportEvent(context, "20016", key, id, map);
        }
    }

    /**
     * Always reports under the fixed id action_file_open_mode, with key as the event key.
     */
    public static void statisticsChangeFileModel(Context context, String key, Map map) {
        if (context != null) {
            StatisticsReporter.reportEvent(context, "20016", "action_file_open_mode", key, map);
        }
    }

    /**
     * The general map report, which also passes the group code as the id. A null context drops the
     * event silently.
     */
    public static void statisticsEvent(Context context, String key, Map map) {
        if (context != null) {
            StatisticsReporter.reportEvent(context, "20016", "20016", key, map);
        }
    }

    /**
     * Only the listed category numbers report, each with its own success key; for example,
     * category 16 sends category_apk_success_search. Any other category, a null context or enabled
     * set to false sends nothing.
     */
    public static void statisticsSearchSuccess(Context context, int category) {
        if (!enabled) {
            return;
        }
        if (context != null) {
            switch (category) {
                case 1:
                    StatisticsReporter.reportSearchEvent(context, "20016", "category_picture_success_search", null);
                    return;
                case 2:
                    StatisticsReporter.reportSearchEvent(context, "20016", "category_audio_success_search", null);
                    return;
                case 3:
                    StatisticsReporter.reportSearchEvent(context, "20016", "category_doc_success_search", null);
                    return;
                case 4:
                    StatisticsReporter.reportSearchEvent(context, "20016", "category_vedio_success_search", null);
                    return;
                case 16:
                    StatisticsReporter.reportSearchEvent(context, "20016", "category_apk_success_search", null);
                    return;
                case 512:
                    StatisticsReporter.reportSearchEvent(context, "20016", "category_qq_success_search", null);
                    return;
                case 1024:
                    StatisticsReporter.reportSearchEvent(context, "20016", "category_wechat_success_search", null);
                    return;
                default:
                    return;
            }
        }
    }

    public static void statisticsCommon(Context context, String key) {
        if (context != null) {
            StatisticsReporter.reportEvent(context, "20016", "20016", key, null);
        }
    }

    /**
     * Unlike statisticsCommon, this checks enabled and logs the key first.
     */
    public static void statisticsSimpleEvent(Context context, String key) {
        if (!enabled) {
            return;
        }
        FileLogger.df(TAG, "ev->" + key);
        statisticsCommon(context, key);
    }

    public static void statisticsRecycleBinFileCount(Context context, int action, long count) {
        if (!enabled) {
            return;
        }
        // Zero or negative counts are dropped, and only actions 3 and 5 send, each under its own
        // key with file_count as a decimal string. For example, action 3 with count 12 sends
        // recycle_bin_delete_forever_files_count with file_count "12".
        if (count <= 0) {
            return;
        }
        HashMap hashMap = new HashMap();
        if (action == 3) {
            hashMap.put("file_count", count + "");
            if (context != null) {
                StatisticsReporter.reportEvent(context, "20016", "2001609", "recycle_bin_delete_forever_files_count", hashMap);
            }
        } else if (action == 5) {
            hashMap.put("file_count", count + "");
            if (context != null) {
                StatisticsReporter.reportEvent(context, "20016", "2001609", "recycle_bin_auto_clean_files_count", hashMap);
            }
        }
    }

    public static void statisticsRecycleBinSavedDate(Context context, int action, long savedDate) {
        if (!enabled) {
            return;
        }
        // A saved date of 0 is still reported; only negative values are dropped. Action 2 sends
        // the restore key, actions 3 and 5 share the delete key, and any other action sends
        // nothing.
        if (savedDate < 0) {
            return;
        }
        HashMap hashMap = new HashMap();
        if (action == 2) {
            hashMap.put("save_date", savedDate + "");
            if (context != null) {
                StatisticsReporter.reportEvent(context, "20016", "2001609", "recycle_bin_restore_file_saved_date", hashMap);
            }
        } else if (action == 3 || action == 5) {
            hashMap.put("save_date", savedDate + "");
            if (context != null) {
                StatisticsReporter.reportEvent(context, "20016", "2001609", "recycle_bin_delete_file_saved_date", hashMap);
            }
        }
    }

    public static void setAdSdkVersion(String str) {
        FileLogger.df(TAG, "setAdSdkVersion " + str);
        adSdkVersion = str;
    }

    /**
     * Pairs this device's name from PackageUtils with the given connected device name. Like the
     * connect report below, it ignores enabled.
     */
    public static void statisticsShowDfmEntry(Context context, String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("self_device_name", PackageUtils.getDeviceName());
        hashMap.put("connect_device_name", str);
        statisticsEvent(context, "event_show_dfm_entry", hashMap);
    }

    public static void statisticsConnectResult(Context context, String str, long j) {
        HashMap hashMap = new HashMap();
        hashMap.put("self_device_name", PackageUtils.getDeviceName());
        hashMap.put("connect_device_name", str);
        // The result is sent as its decimal text, so -1 becomes "-1".
        hashMap.put("connect_result", j + "");
        statisticsEvent(context, "click_dfm_entry", hashMap);
    }

    /**
     * Masks each distinct entry once and then serves it from the cache. An empty masked result
     * does not count as cached, so it is recomputed on every call. ConcurrentHashMap rejects null
     * keys and values, so a null entry or a null masked name throws; statisticsEntryLaunch rules
     * out empty entries before calling.
     */
    public static String getEntryName(String entry) {
        String fileName = (String) entryNameCache.get(entry);
        if (TextUtils.isEmpty(fileName)) {
            fileName = StringMasker.maskFileName(entry);
            entryNameCache.put(entry, fileName);
        }
        return fileName;
    }

    /**
     * Maps a category to a code from "1" to "8" by testing in order. The three FileTypeHelper
     * checks come first, so a category any of them accepts gets "1", "2" or "3" even if it also
     * matches a literal below. Categories that match nothing give "8".
     */
    public static String getCategoryCode(int category) {
        FileTypeHelper companion = FileTypeHelper.INSTANCE;
        if (companion.isDocType(category)) {
            return "1";
        }
        if (companion.isAudioType(category)) {
            return "2";
        }
        if (companion.isCompressType(category)) {
            return "3";
        }
        if (4 == category) {
            return "4";
        }
        if (16 == category) {
            return "5";
        }
        if (2 == category) {
            return "6";
        }
        if (64 == category) {
            return "7";
        }
        return "8";
    }

    /**
     * Each listed category sends a fixed key through statisticsCommon. Any other category sends
     * source_tab_click with the number as text; category 8, for example, gives source_tab_type
     * "8".
     */
    public static void statisticsOnItemClick(Context context, int category) {
        if (!enabled) {
            return;
        }
        switch (category) {
            case 1:
                statisticsCommon(context, "category_pic");
                return;
            case 2:
                statisticsCommon(context, "category_audio");
                return;
            case 3:
                statisticsCommon(context, "category_file");
                return;
            case 4:
                statisticsCommon(context, "category_vedio");
                return;
            case 16:
                statisticsCommon(context, "category_install_file");
                return;
            case 32:
                statisticsCommon(context, "compress_category_icon_click_count");
                return;
            case 64:
                statisticsCommon(context, "category_download");
                return;
            case 256:
                statisticsCommon(context, "category_bluetooth");
                return;
            case 512:
                statisticsCommon(context, "category_qq");
                return;
            case 1024:
                statisticsCommon(context, "category_weixin");
                return;
            case 2052:
                statisticsCommon(context, "category_tencent_docs");
                return;
            case 2053:
                statisticsCommon(context, "category_king_docs");
                return;
            default:
                HashMap hashMap = new HashMap();
                hashMap.put("source_tab_type", String.valueOf(category));
                statisticsEvent(context, "source_tab_click", hashMap);
                return;
        }
    }

    // Reports the size of a category at most once per day.
    public static void dailySizeCategory(int type, String size) {
        if (!enabled) {
            return;
        }
        // Only types 1, 2, 3, 4, 16 and 32 have a key. Any other type leaves the key null and
        // reports nothing.
        String key = null;
        switch (type) {
            case 1:
                key = "size_pic";
                break;
            case 2:
                key = "size_audio";
                break;
            case 3:
                key = "size_doc";
                break;
            case 4:
                key = "size_video";
                break;
            case 16:
                key = "size_install_file";
                break;
            case 32:
                key = "size_compress";
                break;
            default:
                break;
        }
        if (key != null) {
            // Stays 0 when the key was never reported or its stored value cannot be read as a
            // Long. That makes the next check pass and forces a report.
            long lastTime = 0;
            try {
                if (lastReportTimes.containsKey(key)) {
                    lastTime = ((Long) lastReportTimes.get(key)).longValue();
                }
            } catch (Exception e) {
                FileLogger.df(TAG, "get memoryLastTime fail");
            }
            long currentTimeMillis = System.currentTimeMillis();
            // 86400000 ms is 24 hours, so a call 23 hours after the last report is skipped and one
            // 25 hours after it reports. Because of abs, a clock moved back by more than a day
            // also lets a report through.
            if (Math.abs(currentTimeMillis - lastTime) > 86400000) {
                Map value = new HashMap();
                value.put(key, size);
                // Reports with the application context rather than one from a caller. The time is
                // recorded only after sending, so a skipped call leaves the old time in place.
                statisticsEvent(MyApplication.getAppContext(), key, value);
                lastReportTimes.put(key, currentTimeMillis);
            }
        }
    }

    public static void statisticsEntryLaunch(Context mContext, String entry, String cardContentComb, String landingPage) {
        // Null or empty entries are logged and dropped, which also keeps null away from the cache
        // in getEntryName.
        if (TextUtils.isEmpty(entry)) {
            FileLogger.df(TAG, "statisticsEntryLaunch entry is empty");
            return;
        }
        HashMap hashParam = new HashMap();
        hashParam.put("entry", getEntryName(entry));
        hashParam.put("card_content_comb", cardContentComb);
        hashParam.put("landing_page", landingPage);
        // Timestamps are epoch milliseconds as text. session_id comes from
        // MyApplication.getUuid(), the same source statisticsPageExposure uses.
        hashParam.put("click_timestamp", System.currentTimeMillis() + "");
        hashParam.put("launch_type", MyApplication.getPrimaryCode() + "");
        hashParam.put("session_id", MyApplication.getUuid());
        statisticsEvent(mContext, "entry_launch_event", hashParam);
    }

    public static void statisticsPageExposure(Context context, String cardContentComb, String pageName, String parentPageName) {
        HashMap hashParam = new HashMap();
        hashParam.put("card_content_comb", cardContentComb);
        hashParam.put("page_name", pageName);
        hashParam.put("exp_timestamp", System.currentTimeMillis() + "");
        hashParam.put("parent_page_name", parentPageName);
        hashParam.put("session_id", MyApplication.getUuid());
        statisticsEvent(context, "page_exposure_event", hashParam);
    }

    /**
     * Button and switch values are sent as decimal text and logged at info level. Neither of these
     * two methods checks enabled.
     */
    public static void statisticsThirdFileCardClick(Context context, int button) {
        HashMap hashMap = new HashMap();
        hashMap.put("click_button", String.valueOf(button));
        FileLogger.info(TAG, "statisticsThirdFileCardClick button : " + button);
        statisticsEvent(context, "third_app_card_click_event", hashMap);
    }

    public static void statisticsThirdFileSwitch(Context context, int switchStatus) {
        HashMap hashMap = new HashMap();
        hashMap.put("switch_status", String.valueOf(switchStatus));
        FileLogger.info(TAG, "statisticsThirdFileSwitch switchStatus : " + switchStatus);
        statisticsEvent(context, "third_app_switch_event", hashMap);
    }

    // The callers' names for the reports above.
    public static void reportEvent(Context context, String key) {
        statisticsCommon(context, key);
    }

    public static void reportClickEvent(Context context, String key) {
        statisticsCommon(context, key);
    }

    public static void onEvent(Context context, String key) {
        statisticsCommon(context, key);
    }

    public static void onCommon(Context context, String key) {
        statisticsCommon(context, key);
    }

    /**
     * The only single-key alias here that checks enabled and logs before sending.
     */
    public static void reportSimpleEvent(Context context, String key) {
        statisticsSimpleEvent(context, key);
    }

    public static void reportMapEvent(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void onEvent(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void onCommon(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    public static void onEventWithParams(Context context, String key, Map map) {
        statisticsEvent(context, key, map);
    }

    /**
     * Forwards key and id in the same positions to statisticsCustomParamsEvent, so key is sent as
     * the third argument.
     */
    public static void reportEventWithParams(Context context, String key, String id, Map map) {
        statisticsCustomParamsEvent(context, key, id, map);
    }

    public static void reportCategorySearchSuccess(Context context, int category) {
        statisticsSearchSuccess(context, category);
    }

    public static void reportCategoryClick(Context context, int category) {
        statisticsOnItemClick(context, category);
    }

    public static void reportRecycleBinFileCount(Context context, int action, long count) {
        statisticsRecycleBinFileCount(context, action, count);
    }

    /**
     * Sends the click_dfm_entry event with the result as connect_result.
     */
    public static void reportDfmClick(Context context, String deviceName, long result) {
        statisticsConnectResult(context, deviceName, result);
    }

    public static void reportDailySizeCategory(int type, String size) {
        dailySizeCategory(type, size);
    }

    public static void reportEntryLaunch(Context context, String entry, String cardContentComb, String landingPage) {
        statisticsEntryLaunch(context, entry, cardContentComb, landingPage);
    }

    public static void reportPageExposure(Context context, String cardContentComb, String pageName, String parentPageName) {
        statisticsPageExposure(context, cardContentComb, pageName, parentPageName);
    }

    /**
     * Sends page_exposure_event, as reportSideClick and onEntryEvent below also do.
     */
    public static void reportEntry(Context context, String cardContentComb, String pageName, String parentPageName) {
        statisticsPageExposure(context, cardContentComb, pageName, parentPageName);
    }

    public static void reportSideClick(Context context, String cardContentComb, String pageName, String parentPageName) {
        statisticsPageExposure(context, cardContentComb, pageName, parentPageName);
    }

    public static void onEntryEvent(Context context, String cardContentComb, String pageName, String parentPageName) {
        statisticsPageExposure(context, cardContentComb, pageName, parentPageName);
    }

    public static void reportThirdFileCardClick(Context context, int button) {
        statisticsThirdFileCardClick(context, button);
    }

    public static void reportThirdFileSwitch(Context context, int switchStatus) {
        statisticsThirdFileSwitch(context, switchStatus);
    }
}
