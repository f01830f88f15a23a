/*
 * Obtains device identifiers from CloudIdHelper and keeps each one in a different place. The cloud
 * and secondary ids are memoized for the process in volatile static fields. The std id is
 * persisted in private SharedPreferences under the key EN_GD, passed through CipherUtil.transform
 * on the way in and on the way out. Each fetch path calls CloudIdHelper.init before isSupported,
 * and preference access goes through getStdIdPrefs, which yields nothing while the user is locked.
 * The three id getters return an empty string rather than null.
 */
package app.cloudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.text.TextUtils;

import util.AppConfig2;
import util.CipherUtil;

import openid.CloudIdHelper;

import log.Logger2;

public abstract class CloudStdIdUtil {

    /**
     * Empty or null means not yet fetched, so a fetch that yields empty or null is tried again on
     * the next call.
     */
    public static volatile String cachedStdId = "";
    public static volatile String cachedSecondaryId = "";


    /**
     * A null fetch result is stored in the cache but returned as an empty string; when the helper
     * is unsupported, the cache simply stays empty.
     */
    public static String getCloudId(Context context) {
        if (!TextUtils.isEmpty(cachedStdId)) {
            return cachedStdId;
        }
        CloudIdHelper.init(context);
        if (CloudIdHelper.isSupported()) {
            cachedStdId = CloudIdHelper.fetchCloudId(context);
        }
        if (null != cachedStdId) {
            return cachedStdId;
        }
        return "";
    }

    /**
     * There is no in-memory cache here: every call reads preferences first and fetches only when
     * nothing is stored, so an id fetched while the user is locked is returned but not saved.
     */
    public static String getStdId(Context context) {
        String id = readStoredId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        CloudIdHelper.init(context);
        if (CloudIdHelper.isSupported()) {
            id = CloudIdHelper.fetchStdId(context);
            if (!TextUtils.isEmpty(id)) {
                saveStoredId(context, id);
            }
        }
        return null == id ? "" : id;
    }

    /**
     * Returns null while the user is still locked, since the preferences are not readable then.
     */
    public static SharedPreferences getStdIdPrefs(Context context) {
        if (!isUserUnlocked(context)) {
            return null;
        }
        String fileModeName = AppConfig2.getPrefsPrefix() + "_CloudKit_StdIds";
        return context.getSharedPreferences(fileModeName, Context.MODE_PRIVATE);
    }

    public static String getSecondaryId(Context context) {
        if (!TextUtils.isEmpty(cachedSecondaryId)) {
            return cachedSecondaryId;
        }
        CloudIdHelper.init(context);
        if (CloudIdHelper.isSupported()) {
            cachedSecondaryId = CloudIdHelper.fetchSecondaryId(context);
        }
        if (null != cachedSecondaryId) {
            return cachedSecondaryId;
        }
        return "";
    }

    public static String readStoredId(Context context) {
        String enId;
        SharedPreferences prefs = getStdIdPrefs(context);
        if (prefs == null) {
            return "";
        }
        if (prefs.contains("EN_GD")) {
            enId = prefs.getString("EN_GD", "");
            return CipherUtil.transform(enId);
        }
        return "";
    }

    // The id is kept in transformed form under "EN_GD".
    public static void saveStoredId(Context context, String id) {
        SharedPreferences prefs = getStdIdPrefs(context);
        if (prefs == null) {
            return;
        }
        String enId = CipherUtil.transform(id);
        prefs.edit().putString("EN_GD", enId).commit();
    }

    public static boolean isUserUnlocked(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        // A missing UserManager counts as unlocked.
        boolean isUserUnlocked = userManager != null ? userManager.isUserUnlocked() : true;
        if (isUserUnlocked) {
            Logger2.log("CloudStdIdUtil", "isUserUnlocked true");
        }
        return isUserUnlocked;
    }
}
