/*
 * Hands a cross-device drag to a file operation launcher. startDownload parses the dragged file
 * list from a ClipDescription's JSON extra off the main thread. startDrag then turns that list
 * into path/size pairs, picks a PendingIntent from the shared MacDragState.dragCode, and passes
 * everything to the injected FileBrowserLauncher. MacDragState holds process-wide mutable fields,
 * so dragCode and dragSource must be set before startDrag runs. Any call that gets past the null
 * check is reported to statistics by file count and total size.
 */
package com.velvatra.common.dragselection

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipDescription
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import app.base.RemoteFileBean
import app.category.PathConfig
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PackageUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.filebrowser.FileBrowserLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

sealed class MacDragUtil {

    companion object {

        /**
         * Reduces the files to a set of types. No files gives -1, two or more distinct types give
         * 1, and a single shared type is returned as is, so three files all of type 4 give 4 while
         * a mix of types 4 and 8 gives 1.
         */
        fun getCategory(pairList: List<Pair<String, Long>>): Int {
            val categories = pairList.map { FileTypeHelper.getFileType(it.first) }.toSet()
            return when {
                categories.isEmpty() -> -1
                categories.size > 1 -> 1
                else -> categories.first()
            }
        }

        fun startDrag(
            activity: Activity,
            desPath: String,
            callback: ((Boolean, ArrayList<RemoteFileBean>) -> Unit)?,
            selectedFiles: ArrayList<RemoteFileBean>?
        ) {
            // A null list, as when startDownload found no JSON, ends here without invoking the
            // callback.
            if (selectedFiles == null) {
                return
            }
            // The launcher reports only a Boolean, so this wrapper reattaches the original list
            // before calling the caller's callback.
            val completionCallback: (Boolean) -> Unit = { dragResult ->
                callback?.invoke(dragResult, selectedFiles)
            }
            // Each file becomes originalPath to size, and this one list feeds the intent, the
            // launcher and the statistics.
            val paths = selectedFiles.mapTo(ArrayList()) { it.originalPath to it.size }
            // Only dragCode 1013 yields code 15; every other value, including the default -1,
            // yields -1.
            val code = if (MacDragState.dragCode == 1013) {
                15
            } else {
                -1
            }
            // 1013 opens the file safe, 2054 and 2058 open the remote PC deep link
            val pI = when (MacDragState.dragCode) {
                1013 -> {
                    val intent = buildFileSafeIntent(paths)
                    // Request code 0 with FLAG_UPDATE_CURRENT means a later drag reuses a matching
                    // PendingIntent and replaces its extras, while FLAG_IMMUTABLE keeps the
                    // receiver from filling in the intent.
                    PendingIntent.getActivity(
                        activity,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                2054 -> {
                    // The only difference from the 2058 branch is the is_dfm extra: true here,
                    // false there.
                    val deepLinkIntent = buildDeepLinkIntent(desPath, true)
                    PendingIntent.getActivity(
                        activity,
                        0,
                        deepLinkIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                2058 -> {
                    val deepLinkIntent = buildDeepLinkIntent(desPath, false)
                    PendingIntent.getActivity(
                        activity,
                        0,
                        deepLinkIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                else -> {
                    // Any other code starts the operation with no PendingIntent.
                    null
                }
            }
            FileLogger.warnWithTag("MacDragUtil", "code  $code , pendingIntent  $pI")
            // If the injector returns no launcher, no operation starts and the callback is never
            // invoked, yet statistics are still reported below.
            val statusBar = Injector.injectFactory<FileBrowserLauncher>()
            statusBar?.startFileOperation(
                activity as ComponentActivity,
                MacDragState.dragSource,
                paths,
                code,
                pI,
                desPath,
                completionCallback,
            )
            reportStatistics(paths)
        }

        private fun buildFileSafeIntent(paths: List<Pair<String, Long>>): Intent {
            val category = getCategory(paths)
            // Maps the type category onto a target category: 4 or 16 give 0, 8 gives 1 and
            // documents give 2, while mixed (1) or empty (-1) selections fall through to 3.
            val fileSafeCategory = when (category) {
                4, 16 -> 0
                8 -> 1
                FileTypeHelper.TYPE_DOC -> 2
                else -> 3
            }
            val intent = Intent()
            intent.action = "com.oplus.filemanager.FILE_SAFE"
            // Category 3 leaves out to_category_key entirely rather than sending 3.
            if (fileSafeCategory != 3) {
                intent.putExtra("to_category_key", fileSafeCategory)
            }
            intent.putExtra("package_name_key", PackageUtils.getPackageName())
            intent.putExtra("from_external_app", true)
            // Setting the package limits delivery of this action to that one app.
            intent.setPackage("com.oplus.encryption")
            return intent
        }

        private fun buildDeepLinkIntent(filePath: String, isPrivacy: Boolean): Intent {
            val intent = Intent("android.intent.action.VIEW")
            // The deep link URI carries no path; the target path travels in the file_path extra.
            intent.data = Uri.parse("filemanager://deeplink.super.remotepc")
            intent.putExtra("file_path", filePath)
            intent.putExtra("from", "self")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("is_dfm", isPrivacy)
            return intent
        }

        fun startDownload(
            activity: Activity,
            path: String = PathConfig.remotePcControlDir,
            callback: ((Boolean, ArrayList<RemoteFileBean>) -> Unit)?,
            dragDescription: ClipDescription?
        ) {
            // Parsing runs on IO, then startDrag continues on Main with the activity.
            GlobalScope.launch(Dispatchers.Main) {
                val result = withContext(Dispatchers.IO) {
                    // Missing extras or a missing files_key give a null string, for which Gson
                    // returns null, and startDrag then returns early.
                    val json = dragDescription?.extras?.getString("files_key")
                    val type = object : TypeToken<List<RemoteFileBean>?>() {}.type
                    Gson().fromJson<ArrayList<RemoteFileBean>?>(json, type)
                }
                FileLogger.warnWithTag("MacDragUtil", "start download")
                startDrag(activity, path, callback, result)
            }
        }

        private fun reportStatistics(files: ArrayList<Pair<String, Long>>) {
            // Reports the file count and the byte sum, so files of 100 and 250 bytes report 2 and
            // 350.
            OptimizeStatisticsUtil.reportRemoteFileOperate(3, files.size, files.sumOf { it.second })
        }
    }

    /**
     * Process-wide drag state that is written elsewhere and read by startDrag; nothing here resets
     * it after a drag.
     */
    object MacDragState {

        var dragSource: String = ""

        //拖拽类型
        var dragCode = -1

        //标识当前是不是Mac发出的拖拽 true: 表示正在mac到手机拖拽，false：表示没有拖拽或者手机到手机拖拽
        var isDragging: Boolean = false
            get() {
                // Every read and write is logged, so each access to isDragging adds a log line.
                FileLogger.infoWithTag("MacDragUtil", "get isDraggingFromMac : $field")
                return field
            }
            set(value) {
                FileLogger.infoWithTag("MacDragUtil", "set isDraggingFromMac: $value")
                field = value
            }
    }
}
