/*
 * Checks whether the com.oplus.dfs package is installed. It asks PackageManager once and caches
 * the answer in the shared static installStatus, so later calls skip the lookup.
 */
package com.oplus.dfs.meta.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 包信息工具类
 */
public abstract class PackageUtil {

    public enum DfsInstalled {
        UNKNOWN,
        INSTALLED,
        NOT_INSTALLED
    }

    /**
     * Stays UNKNOWN until the first isDfsInstalled call. Because it is public and mutable, setting
     * it back to UNKNOWN forces a fresh PackageManager query.
     */
    public static DfsInstalled installStatus = DfsInstalled.UNKNOWN;


    public static boolean isDfsInstalled(Context context) {
        if (installStatus != DfsInstalled.UNKNOWN) {
            return installStatus == DfsInstalled.INSTALLED;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.oplus.dfs", 0);
            Log.i("DfsManager Client", "isDfsInstalled: " + info);
            if ("com.oplus.dfs".equals(info.packageName)) {
                installStatus = DfsInstalled.INSTALLED;
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("DfsManager Client", "isDfsInstalled: ", e);
        }

        // Reached on NameNotFoundException or a package name mismatch. The negative answer is
        // cached as well, so a later install is not seen within this process.
        installStatus = DfsInstalled.NOT_INSTALLED;
        return false;
    }
}
