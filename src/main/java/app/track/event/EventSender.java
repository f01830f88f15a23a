package app.track.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.track.model.CrashLogEntry;
import core.TrackContext;
import app.track.util.TrackLog;

/**
 * Stores the statistics SDK's records in its own database (table "events" of track_events.db):
 * events are written on a background thread, a crash at once, before the process goes down. An
 * event of a numeric app id also goes to that app's tracker, which uploads it.
 */
public final class EventSender {
    public static final String DB_NAME = "track_events.db";
    public static final String TABLE = "events";
    private static final String TAG = "EventSender";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "track-event-store");
        thread.setDaemon(true);
        return thread;
    });
    private static Store store;

    private EventSender() {
    }

    public static void send(Context context, CrashLogEntry entry) {
        JSONObject body = new JSONObject();
        try {
            body.put("event_type", entry.getEventType());
            body.put("stack_trace", entry.getStackTrace());
        } catch (Exception e) {
            TrackLog.warn(TAG, e::toString);
        }
        insert(context, entry.packageName, "crash", "exception", entry.getEventTime(), body.toString());
    }

    public static void send(Context context, String appId, String logTag, String eventId, Map<?, ?> params) {
        final long time = System.currentTimeMillis();
        final String body = params == null ? "{}" : new JSONObject(params).toString();
        final Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        EXECUTOR.execute(() -> {
            insert(app, appId, logTag, eventId, time, body);
            track(appId, logTag, eventId, body);
        });
    }

    private static void track(String appId, String logTag, String eventId, String body) {
        long id;
        try {
            id = Long.parseLong(appId);
        } catch (NumberFormatException notTrackedApp) {
            return;
        }
        try {
            TrackContext.get(id).track(logTag == null ? "" : logTag, eventId == null ? "" : eventId, new JSONObject(body));
        } catch (Exception e) {
            TrackLog.error(TAG, () -> "track " + eventId + " failed: " + e);
        }
    }

    private static void insert(Context context, String appId, String logTag, String eventId, long time, String body) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("log_tag", logTag);
        values.put("event_id", eventId);
        values.put("event_time", time);
        values.put("body", body);
        try {
            store(context).getWritableDatabase().insert(TABLE, null, values);
        } catch (RuntimeException e) {
            TrackLog.error(TAG, () -> "insert " + eventId + " failed: " + e);
        }
    }

    private static synchronized Store store(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (store == null || store.context != app) {
            store = new Store(app);
        }
        return store;
    }

    private static final class Store extends SQLiteOpenHelper {
        final Context context;

        Store(Context context) {
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, log_tag TEXT,"
                    + " event_id TEXT, event_time INTEGER, body TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
