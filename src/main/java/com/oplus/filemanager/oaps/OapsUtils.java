/*
 * Decides whether app-store entry points are offered and launches them through
 * DocumentDownloadDispatcher. Availability needs the feature flag, a non-empty region string and
 * an enabled store package. isEntryEnabled then matches an entry id against ids stored in the
 * filemanager_oaps_config preferences. launchOapsEntry checks the store first, then either
 * dispatches the entry or reports failure and opens the store home page. Callers may pass a null
 * callback, because wrapCallback substitutes one that only logs.
 */
package com.oplus.filemanager.oaps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.MyApplication;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.KtAppUtils;
import com.velvatra.common.utils.PackageUtils;
import com.velvatra.common.utils.PreferenceUtils;

import app.common.DefaultStrings;

import app.compat2.FeatureCompat;
import app.compat2.PropertyCompat;

import dispatch.DocumentDownloadDispatcher;
import callback.ResultCallback;

public abstract class OapsUtils {
    /**
     * Uses the first installed package of the two, in the order shown, and returns the dialog
     * helper's result for it; returns false when neither is installed. The context is cast to
     * Activity, so it must be one whenever a store package is present.
     */
    public static boolean showAppStoreDisabledTip(Context context) {
        if (PackageUtils.isPackageInstalled(context, "com.oppo.market")) {
            return KtAppUtils.checkAppEnabledWithDialog((Activity) context, "com.oppo.market", FileManagerStringIds.app_store_disable_message);
        }
        if (PackageUtils.isPackageInstalled(context, "com.heytap.market")) {
            return KtAppUtils.checkAppEnabledWithDialog((Activity) context, "com.heytap.market", FileManagerStringIds.app_store_disable_message);
        }
        return false;
    }

    public static void openHomePage(Context context, ResultCallback callback) {
        DocumentDownloadDispatcher.getInstance()
                .withContext(context)
                .withCallback(wrapCallback(callback))
                .setScheme("oaps")
                .setHost("mk")
                .setPath("/home")
                .setVersion("10")
                .build()
                .execute()
                .start();
    }

    public static boolean isHomeEntryEnabled() {
        return isEntryEnabled(0);
    }

    public static boolean isApkEntryEnabled() {
        return isEntryEnabled(1);
    }

    public static void launchOapsEntry(Context context, String oaps, ResultCallback callback) {
        ResultCallback callbackWrap = wrapCallback(callback);
        if (callbackWrap == null) {
            return;
        }

        // Preset failure result, code -99 with null data, shared by the null-context and
        // unsupported branches.
        ResultCallback.Result result = new ResultCallback.Result();
        result.setCode(-99);
        result.setData(null);

        if (context == null) {
            FileLogger.warnWithTag("OapsUtils", "cancel, context cannot empty " + oaps);
            callbackWrap.onResponse(result);
            return;
        }

        // A false result ends the call here without any callback response.
        if (!showAppStoreDisabledTip(context)) {
            return;
        }

        if (!DocumentDownloadDispatcher.isSupported(context, oaps)) {
            FileLogger.warnWithTag("OapsUtils", "not support oaps = " + oaps);
            callbackWrap.onResponse(result);
            // After reporting failure, falls back to the store home page with a log-only callback.
            openHomePage(context, wrapCallback(null));
        } else {
            FileLogger.verboseWithTag("OapsUtils", "oaps = " + oaps);
            DocumentDownloadDispatcher.getInstance().withContext(context)
                    .setEntry(oaps)
                    .withCallback(callbackWrap)
                    .execute()
                    .start();
        }
    }

    /**
     * oaps must not be null. Ids 59570 and 59571 read their stored URLs, and any other id uses the
     * fixed home URL.
     */
    public static String buildEntryUrl(String oaps, String trackValue) {
        StringBuilder sb = new StringBuilder();
        if (oaps.equals("59570")) {
            sb.append(PreferenceUtils.getString("filemanager_oaps_config", "open_home_entry_url", "oaps://mk/home"));
        } else if (oaps.equals("59571")) {
            sb.append(PreferenceUtils.getString("filemanager_oaps_config", "open_apk_entry_url", "oaps://mk/home"));
        } else {
            sb.append("oaps://mk/home");
        }
        return appendTrackParam(trackValue, sb);
    }

    public static boolean isOapsAvailable() {
        if (!FeatureCompat.isFeatureEnabled()) {
            return false;
        }
        // The ROM version property serves as the region code, so only the codes listed in
        // appendRegionPrefix can pass.
        if (TextUtils.isEmpty(appendRegionPrefix(null, PropertyCompat.getRomVersion()))) {
            return false;
        }
        PackageManager packageManager = MyApplication.getContext().getPackageManager();
        // Packages are checked in the reverse order of showAppStoreDisabledTip; a missing package
        // makes getApplicationInfo throw, which is logged before the next check.
        try {
            if (packageManager.getApplicationInfo("com.heytap.market", 0).enabled) {
                return true;
            }
        } catch (Throwable e) {
            FileLogger.errorWithTag("OapsUtils", e.getMessage());
        }

        try {
            if (packageManager.getApplicationInfo("com.oppo.market", 0).enabled) {
                return true;
            }

            return false;
        } catch (Throwable e) {
            FileLogger.errorWithTag("OapsUtils", e.getMessage());
            return false;
        }
    }

    /**
     * Picks a default string by region code and appends suffix, treating a null suffix as empty.
     * For example, region IN with a null suffix gives the default summary, and region US gives an
     * empty string. region must not be null, since a String switch dereferences it.
     */
    public static String appendRegionPrefix(String suffix, String region) {
        String empty;
        switch (region) {
            case "ID":
            case "MY":
            case "PH":
            case "TH":
            case "VN":
                empty = DefaultStrings.getDefaultTitle();
                break;
            case "IN":
                empty = DefaultStrings.getDefaultSummary();
                break;
            default:
                empty = "";
                break;
        }
        if (TextUtils.isEmpty(empty)) {
            return "";
        }

        if (suffix == null) {
            suffix = "";
        }
        return empty + suffix;
    }

    public static boolean isEntryEnabled(int type) {
        if (!isOapsAvailable()) {
            return false;
        }

        // With nothing stored, the default 59571 enables only type 1. contains is a substring
        // test, so a stored 59570,59571 enables both types.
        String entryIds = PreferenceUtils.getString("filemanager_oaps_config", "open_entry_id", "59571");
        if (entryIds == null) {
            return false;
        }

        if (type == 0) {
            return entryIds.contains("59570");
        } else if (type != 1) {
            return false;
        } else {
            return entryIds.contains("59571");
        }
    }

    public static String appendTrackParam(String value, StringBuilder sb) {
        // A stored URL ending in &t= with value x gives that URL plus x; the fixed home URL never
        // ends so, and the value is dropped.
        if (sb.toString().endsWith("&t=") && value != null && !value.isEmpty()) {
            sb.append(value);
        }
        return sb.toString();
    }

    // Falls back to a callback that only logs the response when none is given.
    public static ResultCallback wrapCallback(ResultCallback callback) {
        return callback == null ? new ResultCallback() {
            @Override
            public void onResponse(ResultCallback.Result result) {
                int code = result.getCode();
                FileLogger.infoWithTag("OapsUtils", "Oaps Callback onResponse:" + code);
                // Only code 1 counts as success; every other code is logged as a failure.
                if (code == 1) {
                    FileLogger.infoWithTag("OapsUtils", "Oaps Callback success");
                    return;
                }
                FileLogger.warnWithTag("OapsUtils", "Oaps Callback failed");
            }
        } : callback;
    }
}
