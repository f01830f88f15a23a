/*
 * Implements BaseMediaDBTask's hooks for the R path: SQL text that hides camera and screenshot
 * folders, a per-file ignore test, and the step that reconciles the recent-files database with the
 * media scan. dispatchResult reads the last 30 days of recent rows through RecentDbHelper with
 * numeric second bounds. The inherited compareFileEntities picks stale rows, and those are handed
 * to RecentDbRefreshService by a cache key. The context, stopped flag and recentManager used here
 * come from the base class.
 */
package com.oplus.filemanager.recent.task

import android.content.Context
import android.content.Intent
import android.provider.MediaStore.MediaColumns
import android.text.TextUtils
import filemanager.category.FileCategoryProvider
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.oplus.filemanager.recent.service.RecentDbRefreshService
import recent.dbhelper.RecentDbHelper
import app.result.RecentFileEntity
import app.animation.MediaUris
import java.util.concurrent.CopyOnWriteArrayList

class LoadMediaDBTaskR : BaseMediaDBTask() {

    companion object {
        private const val TAG = "LoadMediaDBTaskR"
    }

    /**
     * No extra selection is added, whatever the context.
     */
    override fun getSelection(context: Context?): String? {
        return null
    }

    override fun getImageFilterCondition(context: Context?): String? {
        FileLogger.d(TAG, "getImageFilterCondition mIsHideCameraScreenshotInRecentOpen=${FileVisibility.isRecentCameraScreenshot}")
        // A null flag counts as off and gives an empty string. With dirs DCIM/Camera/ and
        // Pictures/Screenshots/ the result is "( relative_path NOT LIKE 'DCIM/Camera/%' AND
        // relative_path NOT LIKE 'Pictures/Screenshots/%' )".
        return if (FileVisibility.isRecentCameraScreenshot == true) {
            val builder = StringBuilder("( ")
            FileVisibility.cameraScreenshotDirs.forEachIndexed { index, screenshotPath ->
                if (index == 0) {
                    builder.append(MediaColumns.RELATIVE_PATH)
                        .append(" NOT LIKE '$screenshotPath%'")
                } else builder.append(" AND ").append(MediaColumns.RELATIVE_PATH)
                    .append(" NOT LIKE '$screenshotPath%' ")
            }
            builder.append(")").toString()
        } else {
            ""
        }
    }

    /**
     * Builds the same relative-path exclusion clause as getImageFilterCondition, from the same
     * flag and directory list, without logging.
     */
    override fun getContentUri(context: Context?): String {
        return if (FileVisibility.isRecentCameraScreenshot == true) {
            val builder = StringBuilder("( ")
            FileVisibility.cameraScreenshotDirs.forEachIndexed { index, screenshotPath ->
                if (index == 0) {
                    builder.append(MediaColumns.RELATIVE_PATH)
                        .append(" NOT LIKE '$screenshotPath%'")
                } else builder.append(" AND ").append(MediaColumns.RELATIVE_PATH)
                    .append(" NOT LIKE '$screenshotPath%' ")
            }
            builder.append(")").toString()
        } else {
            ""
        }
    }

    /**
     * Returns true only when every guard passes and FileCategoryProvider confirms the file;
     * parentFilePath must be non-null, or the prefix check throws NullPointerException.
     */
    override fun isIgnoredFiles(
        entity: RecentFileEntity, parentFilePath: String?, ignoredPaths: List<String>?, categoryItems: List<*>
    ): Boolean {

        if (TextUtils.isEmpty(entity.absolutePath)) {
            return false
        }
        if (!entity.absolutePath.startsWith(parentFilePath!!)) {
            return false
        }
        if (entity.entityType != 1 && entity.entityType != MediaUris.QUERY_FLAG) {
            return false
        }

        val filePath = entity.absolutePath
        if (ignoredPaths == null) {
            return false
        }
        val subPathCount = ignoredPaths.size
        // Only the first matching sub-path decides: with parent /root and sub-paths /cache and
        // /cache/tmp, /root/cache/tmp/a.txt is judged under /root/cache. Without an injected
        // provider the result is false.
        for (k in 0 until subPathCount) {
            val ignore = parentFilePath + ignoredPaths[k]
            if (filePath.startsWith(ignore)) {
                FileLogger.v(TAG, "ignoredPaths $filePath")
                return Injector.injectFactory<FileCategoryProvider>()
                    ?.isFileIgnored(filePath, MyApplication.sAppContext, categoryItems) ?: false
            }
        }
        return false
    }

    override fun dispatchResult(filterFiles: HashMap<String, Int>?, refreshUriList: CopyOnWriteArrayList<RecentFileEntity>?) {
        FileLogger.d(TAG, "updateRecentDB")
        val currentTime = System.currentTimeMillis() / 1000
        // Query the last 30 days, in seconds
        RecentDbHelper.getRecentFiles(currentTime - 2592000L, currentTime).apply {
            val dbEntityList = mEntities
            val dbEntityDeleteList = compareFileEntities(dbEntityList, filterFiles, refreshUriList)
            // Because apply is inline, this return leaves dispatchResult itself, so an empty
            // delete list starts nothing.
            if (dbEntityDeleteList.isEmpty()) {
                return
            }
            // The list is stored in recentManager under a millisecond key, while the query used
            // seconds; only the key goes in the Intent.
            val key = System.currentTimeMillis()
            recentManager.putListByKey(key, dbEntityDeleteList)
            val intent = Intent(context, RecentDbRefreshService::class.java)
            intent.putExtra("timestamp", key)
            // When stopped, or when startService throws, no service runs and the event is only
            // logged.
            if (!stopped) {
                try {
                    context.startService(intent)
                } catch (exception: Exception) {
                    FileLogger.w(TAG, "updateRecentDB startService Error")
                }
            } else {
                FileLogger.w(TAG, "updateRecentDB stopped")
            }
        }
    }
}
