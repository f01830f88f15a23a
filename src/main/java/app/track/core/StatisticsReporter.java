package app.track.core;

import android.app.Activity;
import android.content.Context;

import com.oplus.statistics.DataOverSizeException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.track.event.EventSender;

/**
 * Entry of the statistics SDK: events, page visits and crashes of the app go to EventSender's
 * store, each under the id of the app (or component SDK) that reports it.
 */
public final class StatisticsReporter {
    /** Largest event data, in characters of its JSON form, that trackEvent accepts. */
    public static final int MAX_DATA_LENGTH = 8 * 1024;
    private static final Map<String, Long> RESUME_TIMES = new ConcurrentHashMap<>();
    private static volatile UncaughtExceptionReporter crashReporter;

    private StatisticsReporter() {
    }

    /** Starts the SDK for the app itself: its context, and the crash reporter. */
    public static void init(Context context) {
        init(context, context.getPackageName(), null);
    }

    public static void init(Context context, String appId, AppInfo appInfo) {
        TrackContext2.getOrCreate(appId, context.getApplicationContext(), appInfo);
        synchronized (StatisticsReporter.class) {
            // One reporter an Application (a process has one): a later init of it installs none.
            if (crashReporter == null || crashReporter.context != context.getApplicationContext()) {
                crashReporter = new UncaughtExceptionReporter(context);
                crashReporter.install();
            }
        }
    }

    public static void onResume(Activity activity) {
        RESUME_TIMES.put(activity.getClass().getName(), System.currentTimeMillis());
    }

    /** Records one visit of the page, with how long it was in front, when onResume saw it. */
    public static void onPause(Activity activity) {
        String page = activity.getClass().getName();
        Long resumed = RESUME_TIMES.remove(page);
        if (resumed == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", page);
        map.put("duration", String.valueOf(System.currentTimeMillis() - resumed));
        reportEvent(activity, activity.getPackageName(), "page_visit", "page_visit", map);
    }

    public static void reportEvent(Context context, String appId, String logTag, String eventId, Map map) {
        EventSender.send(context, appId, logTag, eventId, map);
    }

    public static void reportSearchEvent(Context context, String appId, String eventId, Map map) {
        reportEvent(context, appId, "search", eventId, map);
    }

    public static void sendTrack(Context context, String appCode, String category, String eventId, Map map) {
        reportEvent(context, appCode, category, eventId, map);
    }

    public static void trackEvent(Context context, String appId, String category, String eventId,
            Map<String, String> properties) throws DataOverSizeException {
        int length = properties == null ? 0 : new JSONObject(properties).toString().length();
        if (length > MAX_DATA_LENGTH) {
            throw new DataOverSizeException(eventId + ": " + length + " > " + MAX_DATA_LENGTH);
        }
        reportEvent(context, appId, category, eventId, properties);
    }
}
