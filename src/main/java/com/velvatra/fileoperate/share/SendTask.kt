/*
 * Collects shareable content URIs for the selected files, then either uploads them to the cloud
 * service or opens a system share chooser. execute runs collectUris, which walks the beans,
 * descends into folders through traverseFolder and folds every file's MIME type into one through
 * resolveMimeType. The outcome then goes to onCollected, which reports the failure reason or, on
 * success, starts the upload or startShareIntent. The lists, the merged MIME type and the flags
 * are filled during collection and read afterwards.
 */
package com.velvatra.fileoperate.share

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.TransactionTooLargeException
import app.base.BaseFileBean
import app.fileaction2.BaseFileAction
import app.fileaction2.BaseFileActionObserver
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileExtensions
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.fileoperate.open.OpenFileFactory
import cloud.CloudDriveService
import app.compat2.FeatureCompat
import java.lang.ref.WeakReference

class SendTask(
    private val mContext: WeakReference<Context>,
    private val mFileAction: BaseFileAction,
    private val uploadToCloud: Boolean
) {

    /**
     * Set once any top-level bean is a folder; this adds the folder extras to the share intent.
     */
    private var hasFolder = false
    /**
     * Set when a DRM file is met at any depth. It makes collection fail and is reported as
     * SIZE_EXCEEDED.
     */
    private var sizeExceeded = false
    private var anchorRect: Rect? = null
    private var mimeType: String? = null
    private val uris = arrayListOf<Uri>()
    /**
     * Holds the top-level beans that got a URI. Files found inside folders are added only to uris,
     * not here.
     */
    private val cloudFiles = arrayListOf<BaseFileBean>()

    fun resolveMimeType(bean: BaseFileBean) {
        if (SHARE_FILE_TYPE_UNLIMITED.equals(mimeType, false)) {
            return
        }

        val mimeType2 = FileTypeHelper.getMimeTypeForPath(bean.path)
        if (mimeType2 == null) {
            mimeType = SHARE_FILE_TYPE_UNLIMITED
            return
        }
        if (SHARE_FILE_TYPE_UNLIMITED != mimeType2 && mimeType != null) {
            // Same major type with different subtypes becomes "major/*", different major types become "*/*"
            Logger2.verboseWithTag(
                "SendTask",
                "mMimeType=$mimeType mimeType=$mimeType2"
            )
            val mimes = mimeType!!.split("/")
            val mimes2 = mimeType2.split("/")
            if (mimes.size == 2 && mimes2.size == 2 && mimes[0] == mimes2[0]) {
                if (mimes[1] != mimes2[1]) {
                    mimeType =
                        mimes[0] + "/*"
                }
            } else {
                mimeType =
                    SHARE_FILE_TYPE_UNLIMITED
            }
            return
        }
        mimeType = mimeType2
    }

    fun collectUris(beans: ArrayList<BaseFileBean>): Boolean {
        val delay = 300L
        mFileAction.notifyObserver(
            -2000, // update progress
            BaseFileActionObserver.ProgressDialogBean(
                MyApplication.context.getString(FileManagerStringIds.string_being_calculated),
                true
            ), delay
        )
        for (bean in beans) {
            // Cancellation ends collection with false; onCollected then returns without notifying.
            if (mFileAction.isCancelled()) {
                return false
            }
            // Uses > rather than >=, so up to 100 URIs are gathered. That one extra URI lets
            // onCollected detect the overflow and report MORE_THAN_99: with 150 files, 100 URIs
            // are gathered and the loop stops.
            if (uris.size > MAX_UNSHARED_COUNT) {
                Logger2.debugWithTag(
                    "SendTask",
                    "innerExecute: Reached the limit number, out of the loop"
                )
                break
            }
            if (!JavaFileHelper.exists2(bean)) {
                continue
            }
            var fileType = bean.localType
            // A single DRM file fails the whole collection at once, even after URIs were gathered.
            if (fileType == FileTypeHelper.TYPE_DRM) {
                // DRM file
                sizeExceeded = true
                return false
            }
            if (fileType == 2) {
                // folder
                hasFolder = true
                // Folder contents are added straight to uris, and hidden entries follow the
                // current visibility setting.
                traverseFolder(bean, FileVisibility.isShowHiddenFiles())
                continue
            }
            // Type 1 is resolved again from the path before the URI is built.
            if (fileType == 1) {
                fileType = FileTypeHelper.getFileType(bean.path)
            }
            resolveMimeType(bean)
            val localBeanUri = UriHelper.getFileUri(bean, null, fileType, fileType == 4)
            // Falls back to the bean's own uri; a bean with neither is dropped.
            val localUri = (localBeanUri ?: bean.uri)
            if (localUri != null) {
                cloudFiles.add(bean)
                uris.add(localUri)
            }
        }
        Logger2.verboseWithTag(
            "SendTask", "size =" + uris.size
        )
        // True only with at least one URI and no DRM file. This includes a DRM file found inside a
        // folder, since traverseFolder only sets the flag.
        return (uris.size > 0 && !sizeExceeded)
    }

    /**
     * Does nothing if the action was cancelled. On success, more than 99 URIs is reported instead
     * of sharing. On failure, a missing DFM root for the first file is checked before the DRM
     * flag, and anything else, including an empty selection, is reported as EMPTY_FOLDER.
     */
    fun onCollected(success: Boolean, files:ArrayList<BaseFileBean>) {
        if (mFileAction.isCancelled()) {
            return
        }
        if (success) {
            if (uris.size > MAX_UNSHARED_COUNT) {
                Logger2.warnWithTag(
                    "SendTask", "onExecute: mUris.size > MAX_SEND_COUNT"
                )
                mFileAction.notifyObserver(-1001, FileActionShare.MORE_THAN_99)
            } else {
                // Tracking events cover only the top-level files in cloudFiles, and the list is
                // cleared afterwards. The upload is skipped when the context is gone.
                if (uploadToCloud) {
                    for (file in cloudFiles) {
                        TrackingUtils.reportMapEvent(
                            mContext.get(),
                            "upload_to_cloud",
                            mapOf(
                                "file_type"
                                        to FileExtensions.getFileExtension(file.path)
                            )
                        )
                    }
                    cloudFiles.clear()
                    mContext.get()?.let {
                        Injector.injectFactory<CloudDriveService>()?.uploadFiles(it, uris)
                    }
                } else {
                    startShareIntent()
                }
                mFileAction.notifyObserver(-1000)
            }
        } else {
            if (files.isNotEmpty() && StorageUtils.isDfmRootMissing(files[0].path)) {
                mFileAction.notifyObserver(-1001, FileActionShare.DFM_ROOT_MISSING)
            } else if (sizeExceeded) {
                mFileAction.notifyObserver(-1001, FileActionShare.SIZE_EXCEEDED)
            } else {
                mFileAction.notifyObserver(-1001, FileActionShare.EMPTY_FOLDER)
            }
        }
    }

    fun execute(files: ArrayList<BaseFileBean>, rect: Rect?) {
        anchorRect = rect
        onCollected(collectUris(files), files)
    }

    /**
     * Builds the chooser intent from the collected state. One URI uses ACTION_SEND with a single
     * stream, more than one uses ACTION_SEND_MULTIPLE with the list, and the type is the merged
     * mimeType. It is only called after collection succeeded, so uris is not empty.
     */
    fun startShareIntent() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (!FeatureCompat.isChooserAnchorDisabled()) {
            // The anchor extras are read from anchorRect at send time and are left out entirely
            // when the feature check disables them.
            intent.putExtra("start_chooser_anchor_x", anchorRect?.centerX())
            intent.putExtra("start_chooser_anchor_y", anchorRect?.top)
            intent.putExtra("start_chooser_anchor_width", anchorRect?.width())
            intent.putExtra("start_chooser_anchor_height", anchorRect?.height())
        }

        if (uris.size == 1) {
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.putExtra("send_entrance", MyApplication.context.packageName)
        if (hasFolder) {
            intent.putExtra("send_folder", true)
            intent.putExtra("is_folder", true)
        }
        intent.type = mimeType
        try {
            val context = mContext.get()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            val componentNames = OpenFileFactory.getExcludeComponents(
                MyApplication.context,
                intent
            )
            // With the context gone, nothing is started and no failure is reported.
            if (context != null) {
                val shareIntent = Intent.createChooser(
                    intent,
                    MyApplication.context.getText(FileManagerStringIds.doc_viewer_share_menu_title)
                )
                shareIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, componentNames)
                context.startActivity(shareIntent)
            }
        } catch (ex: ActivityNotFoundException) {
            mFileAction.notifyObserver(-1001, FileActionShare.SHARE_FAILED)
        } catch (throwable: Throwable) {
            if (throwable.cause is TransactionTooLargeException) {
                mFileAction.notifyObserver(-1001, FileActionShare.TOO_LARGE_EXCEPTON)
                return
            }
            if (cloudFiles.isNotEmpty() && StorageUtils.isDfmRootMissing(cloudFiles[0].path)) {
                mFileAction.notifyObserver(-1001, FileActionShare.DFM_ROOT_MISSING)
                return
            }
            mFileAction.notifyObserver(-1001, FileActionShare.SHARE_FAILED)
        }
    }

    /**
     * Adds URIs for the files under a folder, recursing into subfolders. Hidden folders and hidden
     * children are skipped unless showHidden is set.
     */
    fun traverseFolder(fileBean: BaseFileBean, showHidden: Boolean){
        if (!showHidden && FileVisibility.isDotName(fileBean.displayName)) return
        val beans = JavaFileHelper.listFileModels(fileBean, !showHidden)
        if (beans != null) {
            for (i in beans.indices) {
                // The limit is checked for each child, so once a nested call stops at 100 URIs,
                // its callers also stop at their next child.
                if (uris.size > MAX_UNSHARED_COUNT) {
                    Logger2.debugWithTag(
                        "SendTask",
                        "traversalFile: Reached the limit number, out of the loop"
                    )
                    break
                }
                val file = beans[i]
                if (!showHidden && FileVisibility.isDotName(file.displayName)) {
                    continue
                }
                if (JavaFileHelper.exists2(file)) {
                    val fileType = file.localType
                    if (fileType == FileTypeHelper.TYPE_DRM) {
                        // DRM file
                        sizeExceeded = true
                        // The break only leaves this folder's loop and callers keep walking, but
                        // the flag already makes collectUris return false.
                        break
                    }
                    if (fileType == 2) {
                        traverseFolder(file, showHidden)
                    } else {
                        resolveMimeType(file)
                        // Unlike collectUris, a child's localType is used as is, and a child with
                        // no URI is dropped with no fallback to its own uri.
                        val localFileUri = UriHelper.getFileUri(
                            file, null,
                            fileType
                        )
                        if (localFileUri != null) {
                            uris.add(localFileUri)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val MAX_UNSHARED_COUNT = 99
        private const val SHARE_FILE_TYPE_UNLIMITED = "*/*"
    }
}
