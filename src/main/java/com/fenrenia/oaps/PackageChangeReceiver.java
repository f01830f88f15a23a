/*
 * Listens for package broadcasts. When a package is added or replaced, its download record moves
 * from INSTALLING to INSTALLED. onReceive logs each intent and dispatches on the action; a removal
 * goes to onPackageRemoved, whose body is empty.
 */
package com.fenrenia.oaps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenrenia.oaps.api.download.DownloadStatus;

import app.sdk.core.DownloadManager;

import download2.DownloadInfo;

import logging.DebugLog;

public class PackageChangeReceiver extends BroadcastReceiver {
    public void onPackageRemoved(Context context, Intent intent) {
    }

    public void onReceive(Context context, Intent intent) {
        // A null context or intent is ignored. The REPLACING extra is only logged, so added and
        // replaced actions take the same path.
        if (context != null && intent != null) {
            String action = intent.getAction();
            DebugLog.log("oaps_sdk_download", "intent received: " + action + ", replacing=" + intent.getBooleanExtra("android.intent.extra.REPLACING", false));
            DebugLog.log("oaps_sdk_download", "  --> " + intent.getData());
            if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                onPackageRemoved(context, intent);
            } else if ("android.intent.action.PACKAGE_ADDED".equals(action) || "android.intent.action.PACKAGE_REPLACED".equals(action)) {
                onPackageInstalled(context, intent);
            }
        }
    }

    // Marks a download that was waiting for installation as installed.
    public void onPackageInstalled(Context context, Intent intent) {
        Uri data = intent.getData();
        // Package broadcasts carry a package: URI, so the scheme-specific part is the package
        // name.
        String pkgName = data.getSchemeSpecificPart();
        if (!TextUtils.isEmpty(pkgName)) {
            DownloadManager manager = DownloadManager.getInstance();
            DownloadInfo info = manager.get(pkgName);
            // Only a record still at INSTALLING is changed; a package with no record, or with a
            // record in another state, is left as it was.
            if (info != null && DownloadStatus.INSTALLING.index() == info.getStatus()) {
                // The status is set on the record mergeTask returns, and that record is stored
                // under the package name.
                DownloadInfo dummy = manager.mergeTask(null, info);
                dummy.setStatus(DownloadStatus.INSTALLED.index());
                manager.insert(pkgName, dummy);
            }
        }
    }
}
