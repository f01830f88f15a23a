/*
 * Requests media scans of file or directory paths, with the route chosen by platform version. On
 * API 30 and above it calls MediaScannerConnection.scanFile directly through the application
 * context. Below API 30 it sends an explicit broadcast to a receiver in the media provider
 * package. The two public entry points check the version and hand off to a single-path or
 * multi-path helper for that route. Only the direct-scan route rejects empty input.
 */
package app.compat2

import android.content.ComponentName
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger

/**
 * Provides methods of media scanner.
 */
object MediaScanHelper {

    /**
     * Scans a single path, directly or through the media provider broadcast depending on the platform version.
     */
    @JvmStatic
    fun sendMediaScanner(filePath: String?, scanScene: String?) {
        FileLogger.warnWithTag("MediaScannerCompat", "sendMediaScanner $filePath")
        if(AndroidVersionChecks.isAtLeastApi30()) {
            // On API 30 and above, a null or empty path is logged and nothing is scanned.
            if (filePath.isNullOrEmpty()) {
                FileLogger.debugWithTag("MediaScannerCompat", "sendMediaScanner empty path to scan")
                return
            }
            scanSingleFile(filePath)
        } else {
            // The broadcast branch has no empty check, so a null or empty filePath is passed
            // through and the singleDir extra is simply left out.
            sendSingleDirBroadcast(filePath, scanScene)
        }
    }

    /**
     * Scans multiple paths, directly or through the media provider broadcast depending on the platform version.
     */
    @JvmStatic
    fun sendMultiDirMediaScanner(paths: ArrayList<String>, scanScene: String,
                                 completedListener: MediaScannerConnection.OnScanCompletedListener? = null) {
        FileLogger.warnWithTag("MediaScannerCompat", "sendMultiDirMediaScanner $paths")
        if (AndroidVersionChecks.isAtLeastApi30()) {
            // An empty list is logged as an error and nothing is scanned here, while below API 30
            // an empty list is still broadcast.
            if (paths.isEmpty()) {
                FileLogger.errorWithTag("MediaScannerCompat", "sendMultiDirMediaScanner empty path to scan")
                return
            }
            scanMultiDirs(ArrayList(paths), completedListener)
        } else {
            sendMultiDirBroadcast(paths, scanScene)
        }
    }

    /**
     * Single paths scan.
     */
    fun scanSingleFile(filePath: String) {
        try {
            // With null MIME types the type is inferred from the file extension, and with a null
            // callback no completion is reported. Any exception is caught and only logged.
            MediaScannerConnection.scanFile(
                MyApplication.getAppContext(), arrayOf(filePath), null, null
            )
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "MediaScannerCompat",
                "internalMediaScanner :" + filePath + ", error: " + e
            )
        }
    }

    /**
     * Multi paths scan.
     */
    fun scanMultiDirs(paths: List<String>, completedListener: MediaScannerConnection.OnScanCompletedListener?) {
        try {
            // The optional completedListener is passed on, and scanFile calls it once for each
            // path scanned.
            MediaScannerConnection.scanFile(
                MyApplication.getAppContext(), paths.toTypedArray(), null, completedListener
            )
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "MediaScannerCompat",
                "internalMultiDirMediaScanner :" + paths + ", error: " + e
            )
        }
    }

    /**
     * API < 30
     * Multi paths scan with broadcast.
     */
    fun sendMultiDirBroadcast(paths: ArrayList<String>, scanScene: String?) {
        val intent = Intent(BroadcastActions.mediaScanAction)
        intent.putStringArrayListExtra("multiDir", paths)
        // scanScene is appended to the package name with no separator, so package "a.b" and scene
        // "X" give "a.bX". A null scene becomes the text "null".
        intent.putExtra("scanScene", MyApplication.getAppContext().packageName + scanScene)
        // The explicit component restricts delivery to this one named receiver.
        intent.component = ComponentName(
            "com.android.providers.media",
            "com.oppo.media.OppoMediaReceiver"
        )
        MyApplication.getAppContext().sendBroadcast(intent)
    }

    /**
     * API < 30
     * Single paths scan with broadcast.
     */
    fun sendSingleDirBroadcast(filePath: String?, scanScene: String?) {
        val intent = Intent(BroadcastActions.mediaScanAction)
        val bundle = Bundle()
        // This flag is always false on single-path broadcasts, and the multi-path broadcast never
        // sets it.
        bundle.putBoolean("needCheckDiskSpace", false)
        if (!filePath.isNullOrEmpty()) {
            bundle.putString("singleDir", filePath)
        }
        intent.component = ComponentName(
            "com.android.providers.media",
            "com.oppo.media.OppoMediaReceiver"
        )
        // The bundle's extras are merged first, and scanScene is then added beside them.
        intent.putExtras(bundle)
        intent.putExtra("scanScene", MyApplication.getAppContext().packageName + scanScene)
        MyApplication.getAppContext().sendBroadcast(intent)
    }
}
