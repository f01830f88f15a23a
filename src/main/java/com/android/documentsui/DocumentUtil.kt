/*
 * Builds and launches intents that open the system document browser at a chosen folder of primary
 * external storage. getIntent wraps a view intent around the storage root URI. It attaches a
 * DocumentStack from getDocumentStack, which turns an absolute path into a chain of document
 * entries under the primary root, with getAvailableSize filling in the root's free space.
 * startDocumentsUIIntent then targets one of two DocumentsUI package names, picked by
 * isMainlineProject, and falls back to the other when no activity answers.
 */
package com.android.documentsui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.provider.DocumentsContract
import com.android.documentsui.base.DocumentInfo
import com.android.documentsui.base.DocumentStack
import com.android.documentsui.base.RootInfo
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PackageUtils
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import java.io.File

object DocumentUtil {

    const val TAG = "DocumentUtil"
    /**
     * The package name of DocumentsUI.
     */
    const val PACKAGE_NAME = "com.google.android.documentsui"

    const val EXTRA_STACK = "com.android.documentsui.STACK"

    const val AUTHORITY = "com.android.externalstorage.documents"
    const val ROOT_ID = "primary"
    const val DOCUMENT_ID = "primary:"

    /**
     * MIME filters used both as the root's derived types and as the intent's EXTRA_MIME_TYPES
     * extra, so the root and the request advertise the same set.
     */
    val ALL_MIMETYPES = arrayOf(
        "image/*",
        "video/*",
        "audio/*",
        "application/ogg",
        "application/x-flac",
        "application/epub+zip"
    )

    /**
     * get avail size
     */
    @Suppress("TooGenericExceptionCaught")
    @JvmStatic
    private fun getAvailableSize(path: String): Long {
        // Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000. A path
        // that StatFs rejects with IllegalArgumentException yields 0 instead of failing the
        // caller.
        return try {
            val statFs = StatFs(path)
            statFs.blockSizeLong * statFs.availableBlocksLong
        } catch (exception: IllegalArgumentException) {
            FileLogger.debugWithTag(TAG, "getAvailableSize e = $exception")
            0
        }
    }

    @JvmStatic
    fun getDocumentStack(path: String): DocumentStack {
        val mnt = Environment.getExternalStorageDirectory().absolutePath
        val root = RootInfo().apply {
            rootId = ROOT_ID
            authority = AUTHORITY
            documentId = DOCUMENT_ID
            availableBytes = getAvailableSize(mnt)
            derivedMimeTypes = ALL_MIMETYPES
            queryArgs = DocumentsContract.QUERY_ARG_MIME_TYPES
            flags = DocumentsContract.Root.FLAG_SUPPORTS_SEARCH
        }

        val rootDoc = DocumentInfo().apply {
            authority = AUTHORITY
            documentId = DOCUMENT_ID
        }

        // Trace with mnt = /storage/emulated/0 and path /storage/emulated/0/DCIM/Camera: subPath
        // is /DCIM/Camera, and split gives "", DCIM, Camera. The stack becomes primary:,
        // primary:DCIM, primary:DCIM/Camera. A path outside mnt, or equal to it, falls through to
        // a stack holding only the root document.
        if (path.startsWith(mnt)) {
            val subPath = path.replace(mnt, "")
            if (subPath.isNotEmpty()) {
                val documents = mutableListOf<DocumentInfo>()
                val folders = subPath.split(File.separator)
                documents.add(rootDoc)
                var parent = ""
                folders.forEach { folder ->
                    if (folder.isNotEmpty()) {
                        val doc = DocumentInfo().apply {
                            authority = AUTHORITY
                            displayName = folder
                            documentId = "${DOCUMENT_ID}$parent$folder"
                        }
                        parent = "$parent$folder${File.separator}"
                        documents.add(doc)
                    }
                }
                return DocumentStack(root, documents)
            }
        }
        return DocumentStack(root, rootDoc)
    }

    @JvmStatic
    fun getIntent(path: String): Intent {
        FileLogger.debugWithTag(TAG, "path $path")
        val uri = DocumentsContract.buildRootUri(AUTHORITY, ROOT_ID)
        // NEW_TASK plus CLEAR_TASK start the browser in a fresh task, replacing any task it
        // already had. The root URI with MIME_TYPE_ITEM opens the root, while EXTRA_STACK carries
        // the folder chain to show.
        return Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            setDataAndType(uri, DocumentsContract.Root.MIME_TYPE_ITEM)
            putExtra(EXTRA_STACK, getDocumentStack(path))
            putExtra(Intent.EXTRA_MIME_TYPES, ALL_MIMETYPES)
        }
    }

    @JvmStatic
    private fun isMainlineProject(): Boolean {
        val isAtLeastApi33 = AndroidVersionChecks.isAtLeastApi33Sdk()
        val region = PackageUtils.getBuildConfigValue("FLAVOR_region")
        // False only on API 33 or later with a FLAVOR_region build value of "domestic". Every
        // other combination counts as mainline and tries PACKAGE_NAME first.
        return (isAtLeastApi33 && "domestic" == region).not()
    }

    @JvmStatic
    fun startDocumentsUIIntent(context: Context, intent: Intent) {
        val isMainline = isMainlineProject()
        try {
            if (isMainline) {
                intent.setPackage(PACKAGE_NAME)
                CollectPrivacyUtils.collectInstalledAppList(PACKAGE_NAME)
            } else {
                intent.setPackage("com.android.documentsui")
                CollectPrivacyUtils.collectInstalledAppList("com.android.documentsui")
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The first package found no activity, so the other package name is tried. A second
            // failure is only logged and the intent is never started. The installed-app collection
            // call runs only for the first choice.
            FileLogger.errorWithTag(TAG, e.message)
            try {
                if (isMainline.not()) {
                    intent.setPackage(PACKAGE_NAME)
                    context.startActivity(intent)
                } else {
                    intent.setPackage("com.android.documentsui")
                    context.startActivity(intent)
                }
            } catch (ex: ActivityNotFoundException) {
                FileLogger.errorWithTag(TAG, ex.message)
            }
        }
    }
}
