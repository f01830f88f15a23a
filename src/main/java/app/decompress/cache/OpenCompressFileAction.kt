/*
 * Opens a single archive entry for preview by extracting it into an app cache directory and
 * handing the resulting file to the observer. doInBackground rejects entries whose type-specific
 * header is missing, points destParentFile at the scraps or large cache directory chosen by
 * PreviewCacheHelper, and then defers to the base action. reallyDecompressFile reuses a matching
 * saved cache file when there is one. Otherwise it runs the helper that matches the entry type,
 * with a listener whose callbacks save the extracted file under its hashed name and send the open,
 * fail or cancel code. The cacheFile field is shared between that lookup and the listener
 * callbacks.
 */
package app.decompress.cache

import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import app.fileaction2.BaseFileActionObserver
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.compress.CompressFactory
import com.velvatra.fileoperate.decompress.BaseDecompressFile
import com.velvatra.fileoperate.decompress.DecompressHelper
import com.velvatra.fileoperate.decompress.FileActionDecompress
import com.velvatra.fileoperate.decompress.JarEntryInfo
import com.velvatra.fileoperate.decompress.JarDecompressHelper
import com.velvatra.fileoperate.decompress.P7ZipDecompressFile
import com.velvatra.fileoperate.decompress.P7ZipDecompressHelper
import com.velvatra.fileoperate.decompress.RarDecompressFile
import com.velvatra.fileoperate.decompress.RarDecompressHelper
import com.velvatra.fileoperate.decompress.ZipEntryInfo
import com.velvatra.fileoperate.decompress.ZipDecompressHelper
import data.PathFileWrapper

/**
 * Class for open decompress file
 */
class OpenCompressFileAction(lifecycle: p_2, sourceFile: BaseFileBean, singleFile: Boolean, private val decompressFile: BaseDecompressFile) :
    FileActionDecompress(
        lifecycle,
        sourceFile,
        BaseFileBean(),
        singleFile,
        listOf(
            decompressFile
        )
    ) {

    companion object {
        /**
         * Public result codes sent through notifyObserver: -1000 carries the opened cache file,
         * -1001 reports that no cache file could be produced, and -1002 reports cancellation.
         */
        const val REQUEST_CODE_OPEN_COMPRESS_FILE = -1000
        const val REQUEST_CODE_OPEN_COMPRESS_FILE_FAIL = -1001
        const val REQUEST_CODE_OPEN_COMPRESS_FILE_CANCEL = -1002
        /**
         * Private codes: -2000 shows the progress dialog and is withdrawn again on cancellation,
         * while 100 tells the observer that a CBR entry was hit instead of being opened.
         * FILE_TYPE_CBR is compared with FileTypeHelper.getFileType of the entry name, and
         * P7ZIP_ITEM is the CompressFactory argument used for the 7z retry.
         */
        private const val NOTIFY_DECOMPRESS_FILE_START = -2000
        private const val NOTIFY_RESULT_OPEN_CBR = 100
        private const val FILE_TYPE_CBR = 128
        private const val P7ZIP_ITEM = 5
    }

    /**
     * Stays null until a cache hit or a successful saveCache; onFinished reads it to choose
     * between the success code and the fail code.
     */
    private var cacheFile: BaseFileBean? = null

    /**
     * Overridden with an empty body, so a change of the cancel flag triggers nothing here;
     * cancellation is handled through isCancelled and the listener's onCancelled.
     */
    override fun onCancelChanged(cancel: Boolean) {
    }

    /**
     * Returns false without extracting for a Rar entry without a header, a Zip entry lacking both
     * zipEntry and zipHeader, a Jar entry without jarEntry, or any type other than these three and
     * P7Zip. P7Zip entries are only logged, not checked.
     */
    override fun doInBackground(): Boolean {
        if (decompressFile is RarDecompressFile) {
            if (decompressFile.header == null) {
                com.velvatra.common.utils.FileLogger.debugWithTag(
                    "FileActionOpenCompressFile", "invalid RarDecompressFile"
                )
                return false
            }
        } else if (decompressFile is ZipEntryInfo) {
            if (decompressFile.zipEntry == null && decompressFile.zipHeader == null) {
                com.velvatra.common.utils.FileLogger.debugWithTag(
                    "FileActionOpenCompressFile", "invalid ZipEntryInfo"
                )
                return false
            }
        } else if (decompressFile is JarEntryInfo) {
            if (decompressFile.jarEntry == null) {
                com.velvatra.common.utils.FileLogger.debugWithTag(
                    "FileActionOpenCompressFile", "invalid JarEntryInfo"
                )
                return false
            }
        } else if (decompressFile is P7ZipDecompressFile) {
            com.velvatra.common.utils.FileLogger.debugWithTag(
                "FileActionOpenCompressFile", "is P7ZipDecompressFile"
            )
        } else {
            com.velvatra.common.utils.FileLogger.debugWithTag(
                "FileActionOpenCompressFile", "unsupported DecompressFile"
            )
            return false
        }

        // Extraction goes straight into the preview cache directory chosen by entry size, so
        // saveCache can later find the file there under its display name.
        val destParent: PathFileWrapper =
            PathFileWrapper(PreviewCacheHelper.getCacheDirFor(decompressFile).absolutePath)
        destParentFile = destParent
        return super.doInBackground()
    }

    override fun reallyDecompressFile(): Boolean {
        // A cancelled action returns true and sends no result code.
        if (isCancelled()) return true

        // For CBR entries the observer only gets code 100; nothing is extracted or cached.
        if (FileTypeHelper.getFileType(decompressFile.displayName) == FILE_TYPE_CBR) {
            notifyObserver(NOTIFY_RESULT_OPEN_CBR)
            return false  // stop go further
        }

        // Sent before the cache lookup, so the dialog is requested for cache hits too; onCancelled
        // withdraws it with cancelPendingNotify.
        notifyObserver(
            NOTIFY_DECOMPRESS_FILE_START,
            BaseFileActionObserver.ProgressDialogBean(
                appContext.getString(
                    FileManagerStringIds.dialog_open_compress_file
                ), true
            ),
            200
        )

        cacheFile = PreviewCacheHelper.getCacheFile(sourceFile, decompressFile)
        if (cacheFile == null) { //if cache file not exist ,create it
            // Before a new extraction, a small entry wipes the whole scraps directory, leaving
            // only the new small preview, while a large entry trims the large directory.
            PreviewCacheHelper.deleteCache(decompressFile)

            val listener: DecompressHelper.DecompressListener =
                object : DecompressHelper.DecompressListener {

                    // Any failure of the first helper switches decompressHelper to the 7z helper
                    // and retries with the same password, selection and this listener, so the 7z
                    // outcome still arrives in onFinished or onCancelled.
                    override fun onFailed() {
                        com.velvatra.common.utils.FileLogger.debugWithTag(
                            "FileActionOpenCompressFile", "reallyDecompressFile: decompress onTryAgain"
                        )
                        // retry with the 7z helper
                        decompressHelper = CompressFactory.createDecompressor(
                            P7ZIP_ITEM
                        )
                        (decompressHelper as? P7ZipDecompressHelper)?.decompress(
                            sourceFile,
                            destParentFile,
                            passwordQueue.getCurrent(),
                            selectedFiles,
                            this
                        )
                    }

                    override fun onStart() {
                        isDecompressing = true
                    }

                    // On success, the extracted file named after displayName is renamed to its
                    // hashed cache name. If the rename fails, or success is false, cacheFile stays
                    // null from the cache miss and the fail code is sent.
                    override fun onFinished(success: Boolean) {
                        FileLogger.debugWithTag(
                            "FileActionOpenCompressFile",
                            "callback onFinished result = $success,mSourceFile=$sourceFile,mDecompressFile=$decompressFile"
                        )
                        if (success) {
                            cacheFile =
                                PreviewCacheHelper.saveCache(sourceFile, decompressFile)
                        }
                        if (cacheFile != null) {
                            notifyObserver(
                                REQUEST_CODE_OPEN_COMPRESS_FILE,
                                cacheFile!!
                            )
                        } else {
                            FileLogger.debugWithTag(
                                "FileActionOpenCompressFile",
                                "callback onFinished notifyObserver failed"
                            )
                            notifyObserver(REQUEST_CODE_OPEN_COMPRESS_FILE_FAIL)
                        }
                        isDecompressing = false
                    }

                    // Removes both the hashed file and the raw-named file for this entry, so a
                    // partial extraction is not taken for a cache hit later.
                    override fun onCancelled() {
                        FileLogger.debugWithTag("FileActionOpenCompressFile", "callback onCancelled")
                        PreviewCacheHelper.removeCache(sourceFile, decompressFile)
                        notifyObserver(REQUEST_CODE_OPEN_COMPRESS_FILE_CANCEL)
                        cancelPendingNotify(NOTIFY_DECOMPRESS_FILE_START)
                        isDecompressing = false
                    }
                }

            // decompressHelper must already be set by the base action; the !! throws otherwise.
            val helper = decompressHelper!!
            val password = passwordQueue.getCurrent()
            if (helper is ZipDecompressHelper) {
                helper.decompress(
                    sourceFile,
                    destParentFile,
                    password,
                    selectedFiles,
                    listener
                )
            } else if (helper is JarDecompressHelper) {
                helper.decompress(
                    sourceFile,
                    destParentFile,
                    password,
                    selectedFiles,
                    listener
                )
            } else if (helper is RarDecompressHelper) {
                helper.decompress(
                    sourceFile,
                    destParentFile,
                    password,
                    selectedFiles,
                    listener
                )
            } else if (helper is P7ZipDecompressHelper) {
                helper.decompress(
                    sourceFile,
                    destParentFile,
                    password,
                    selectedFiles,
                    listener
                )
            }
        } else { //open compress file
            // Cache hit: the saved file is sent at once, without extracting.
            notifyObserver(
                REQUEST_CODE_OPEN_COMPRESS_FILE,
                cacheFile!!
            )
        }
        return true
    }
}
