/*
 * Holds one shared list in a static field and sends a broadcast that announces album data changes.
 * setCachedList stores the caller's list itself, getCachedList returns that same object, and
 * clearCachedList empties it in place while keeping the reference.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils;

import java.util.ArrayList;

public abstract class SafeUtils{

    private static ArrayList cachedList;

    public static void clearCachedList() {
        ArrayList arrayList = cachedList;
        if (arrayList != null) {
            arrayList.clear();
        }
    }

    public static ArrayList getCachedList() {
        return cachedList;
    }

    public static void notifySyncGalleryDB(Context context) {
        Logger2.info("SafeUtils", "notifySyncGalleryDB");

        // A null context sends nothing. On Q and later the broadcast targets one gallery package
        // with its own action. Older versions use another action and set the target package only
        // when FeatureUtils.isApi27OrAbove() is true; otherwise the broadcast is implicit.
        if (context != null) {
            Intent intent = new Intent();
            if (AndroidVersion.getSdkInt() >= Build.VERSION_CODES.Q) {
                intent.setPackage("com.coloros.gallery3d");
                CollectPrivacyUtils.collectInstalledAppList("com.coloros.gallery3d");
                intent.setAction("coloros.intent.action.gallery3d.ALBUM_DATA_CHANGED");
            }else{
                if (FeatureUtils.isApi27OrAbove()) {
                    intent.setPackage("com.coloros.cloud");
                    CollectPrivacyUtils.collectInstalledAppList("com.coloros.cloud");
                }
                intent.setAction("com.coloros.cloud.action.ALBUM_DATA_CHANGED");
            }
            intent.putExtra("DATA", "ALL");
            intent.putExtra("TYPE", "sync_type_start_file_safe");
            context.sendBroadcast(intent);
        }
    }

    public static void setCachedList(ArrayList arrayList) {
        cachedList = arrayList;
    }

}
