/*
 * Keeps one tracking context per app ID in a static map. Each context pairs the application
 * Context with an AppInfo whose blank fields are filled from the running package's metadata.
 * getOrCreate registers a new context on first use. getAppInfo repeats the package lookup while
 * the stored info is still the EMPTY marker.
 */
package app.track.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.track.util.AppMetadata;
import app.track.util.TrackLog;

public class TrackContext2 {

    /**
     * getOrCreate and findInstance read and write this map while holding the class lock.
     */
    public static Map<String, TrackContext2> instances = new HashMap();

    public final Context context;

    public AppInfo appInfo;

    public final String appId;

    public TrackContext2(String appId, Context context, AppInfo appInfo) {
        this.appId = appId;
        this.context = context;
        if (appInfo != null) {
            this.appInfo = fillMissingAppInfo(context, appInfo);
        } else {
            this.appInfo = buildDefaultAppInfo(context);
        }
    }

    /**
     * The whole method holds the class lock, so two threads asking for the same new appId get one
     * instance. Later calls ignore their context and appInfo arguments and return the first
     * instance stored.
     */
    public static synchronized TrackContext2 getOrCreate(String appId, Context context, AppInfo appInfo) {
        TrackContext2 instance = findInstance(appId);
        if (instance == null) {
            instance = new TrackContext2(appId, context, appInfo);
            instances.put(appId, instance);
        }
        return instance;
    }

    public static synchronized TrackContext2 findInstance(String appId) {
        return instances.get(appId);
    }


    /**
     * Fills only fields that TextUtils.isEmpty reports as null or empty, and it modifies and
     * returns the caller's own object.
     */
    public final AppInfo fillMissingAppInfo(Context context, AppInfo appInfo) {
        if (TextUtils.isEmpty(appInfo.getPackageName())) {
            String packageName = AppMetadata.getPackageName(context);
            appInfo.setPackageName(packageName);
        }

        if (TextUtils.isEmpty(appInfo.getVersionName())) {
            String versionName = AppMetadata.getVersionName(context);
            appInfo.setVersionName(versionName);
        }

        if (TextUtils.isEmpty(appInfo.getAppName())) {
            String label = AppMetadata.getAppLabel(context);
            appInfo.setAppName(label);
        }
        return appInfo;
    }


    public static String defaultConfigErrorMessage() {
        return "createDefaultConfig PackageManager.NameNotFoundException.";
    }

    public final AppInfo buildDefaultAppInfo(Context context2) {
        PackageInfo packageInfo;
        PackageManager packageManager = context2.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context2.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TrackLog.error("OTrackContext", () -> defaultConfigErrorMessage());
            packageInfo = null;
        }
        // When the lookup fails, the shared EMPTY marker is returned, and getAppInfo later detects
        // it by identity and retries.
        return packageInfo == null ? AppInfo.EMPTY : new AppInfo.AppInfoBuilder().withPackageName(packageInfo.packageName).withVersionName(packageInfo.versionName).withAppName(packageInfo.applicationInfo.loadLabel(packageManager).toString()).build();
    }

    public AppInfo getAppInfo() {
        // This is an identity check, because AppInfo keeps Object's equals, so only the EMPTY
        // instance itself triggers a fresh lookup.
        if (AppInfo.EMPTY.equals(this.appInfo)) {
            this.appInfo = buildDefaultAppInfo(this.context);
        }
        return this.appInfo;
    }
}
