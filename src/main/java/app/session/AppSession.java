/*
 * Keeps one app-wide session id in memory and in a preference file. Returning to the foreground
 * within 30 seconds of the last recorded exit reuses the stored id, and any other case stores a
 * fresh random UUID. AppForegroundMonitor calls restoreSession on the first start and
 * recordExitTime on the last stop. getSessionId restores lazily if nothing has been loaded yet.
 */
package app.session;

import android.content.Context;

import java.util.UUID;

import com.velvatra.common.utils.PreferenceUtils;

/**
 * 维护应用级 session，并在会话过期时自动重置。
 */
public class AppSession {
    /**
     * One preference file holds both the exit time key and the session id key.
     */
    private static final String PREFS = "filemanager_preferences";

    /**
     * Stays null until restoreSession has run, which getSessionId uses to decide whether to
     * restore.
     */
    public String sessionId = null;
    /**
     * A value of 0 means the exit time has not been read yet. isWithinSessionWindow then loads it
     * from preferences.
     */
    public long exitTime = 0L;

    public abstract static class AppSessionHolder {
        public static final AppSession INSTANCE = new AppSession();

        public static AppSession getInstance() {
            return INSTANCE;
        }
    }

    public static AppSession getInstance() {
        return AppSessionHolder.getInstance();
    }

    public AppSession() {
    }

    public final String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns 0 when no exit was ever saved, so now minus 0 is far beyond 30 seconds and a new
     * session starts.
     */
    public final long loadExitTime(Context context) {
        return PreferenceUtils.getLong(PREFS, "AppExitTime", 0L);
    }

    public String getSessionId(Context context) {
        if (sessionId == null) {
            restoreSession(context);
        }
        return sessionId;
    }

    public final String loadSessionId(Context context) {
        return PreferenceUtils.getString(PREFS, "AppSessionId", "");
    }

    public final boolean isWithinSessionWindow(Context context) {
        if (exitTime == 0L) {
            exitTime = loadExitTime(context);
        }
        long now = System.currentTimeMillis();
        // For example, an exit at 1000 ms and a return at 21000 ms gives 20000, which is inside
        // the window. A difference of 0 or less, as when the clock was moved back, falls outside
        // it and starts a new session.
        long diff = now - exitTime;
        // 退出后 30 秒内回到前台视为同一会话
        return diff > 0 && diff < 30000L;
    }

    public void recordExitTime(Context context) {
        exitTime = System.currentTimeMillis();
        saveExitTime(context, exitTime);
    }

    public void startNewSession(Context context) {
        sessionId = generateSessionId();
        saveSessionId(context, sessionId);
    }

    public void restoreSession(Context context) {
        // 超出时间窗口时生成新的 session，否则复用旧值
        if (!isWithinSessionWindow(context)) {
            // Persists the new id at once, so a later return within the window reads this same
            // value.
            startNewSession(context);
        } else {
            sessionId = loadSessionId(context);
        }
    }

    public final void saveExitTime(Context context, long time) {
        PreferenceUtils.putLong(PREFS, "AppExitTime", time);
    }

    public final void saveSessionId(Context context, String id) {
        PreferenceUtils.putString(PREFS, "AppSessionId", id);
    }
}
