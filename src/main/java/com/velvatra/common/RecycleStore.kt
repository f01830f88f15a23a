/*
 * Locates a recycle bin on internal storage, picks collision-free names inside it, and builds the
 * content URIs and SQL selection used to query it. ensureRecycleRootPath resolves the
 * ".FileManagerRecycler" folder once, creating it if needed, and caches it in a private field that
 * cachedRootPath and getRecycleRootPath read. getRootPaths gathers two candidate roots, and
 * getBucketId hashes each one into the ids that getRecycleRootQuerySelection lists. RecycleFiles
 * derives per-volume URIs from the shared authority URI and classifies paths by size, type and
 * volume.
 */
package com.velvatra.common

import android.net.Uri
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.ObjectFactory
import app.compat2.StoragePathCompat
import java.io.File
import java.util.Locale

object RecycleStore {
    /**
     * Parsed on first access only, so later changes to the flavor values do not affect it.
     */
    val authorityUri: Uri by lazy {
        Uri.parse("content://${buildAuthority()}")
    }

    /**
     * Stays null until ensureRecycleRootPath finds or creates the folder; storeRecycleDirectory
     * may overwrite it with any value, null included.
     */
    private var _recycleDirectory: String? = null

    @JvmStatic
    val cachedRootPath: String?
        get() = _recycleDirectory

    @JvmStatic
    fun getRecycleRootPath(fromCache: Boolean = true): String? = run {
        // The ensure call runs in both modes. If mkdirs failed, ensured holds the path while the
        // cache is still null, so the two modes return different values.
        val ensured = ensureRecycleRootPath()
        if (fromCache) cachedRootPath else ensured
    }

    @JvmStatic
    fun getRecycleRootQuerySelection(): String? {
        // The early return guarantees at least one entry, so the trailing-comma removal below
        // always has a character to delete.
        val roots = getRootPaths()
        if (roots.isEmpty()) {
            FileLogger.w("RecycleStore", "getRootQuerySelection ROOT PATHS EMPTY")
            return null
        }
        val builder = StringBuilder()
        for (path in roots) {
            builder.append(getBucketId(path))
            builder.append(",")
        }
        builder.deleteCharAt(builder.length - 1)
        // With two roots whose ids are 12 and -7, this yields "recycle_bucket_id IN (12,-7 )".
        return "recycle_bucket_id IN (" + builder.toString() + " )"
    }

    /**
     * Appends "_[index][extension]" to [name], shortening the result so that its
     * UTF-8 byte length stays below 255.
     */
    @JvmStatic
    fun checkNameIsOutOfLength(name: String, index: String, extension: String): String {
        var suffix = "_" + index + extension
        // The suffix is halved by character count and only once.
        if (suffix.toByteArray(Charsets.UTF_8).size >= 255) {
            suffix = suffix.substring(0, suffix.length / 2)
            FileLogger.v("RecycleStore", "checkNameIsOutOfLength suffix to long, cut out result $suffix")
        }
        // For the suffix "_3.txt" (6 bytes), maxLength is 249. The name is trimmed until it is
        // under 249 bytes, so the result is at most 254 bytes.
        val maxLength = 255 - suffix.toByteArray(Charsets.UTF_8).size
        var fileName = name
        var isCut = false
        // Trimming runs on the name alone, and the suffix is appended afterwards.
        while (fileName.toByteArray(Charsets.UTF_8).size >= maxLength) {
            fileName = fileName.substring(0, fileName.length - 1)
            isCut = true
        }
        fileName += suffix
        if (isCut) {
            FileLogger.v("RecycleStore", "checkNameIsOutOfLength fileName to long, cut out result $fileName")
        }
        return fileName
    }

    /**
     * Returns a path in [originDir] that does not exist yet, numbering the name
     * from 1 to 100 and falling back to the current time.
     */
    @JvmStatic
    fun getAvailablePath(originDir: String, displayName: String, isDirectory: Boolean): String {
        var name = displayName
        var extension = ""
        if (!isDirectory) {
            val dotIndex = displayName.lastIndexOf('.')
            // Requiring an index above 0 keeps dot-leading names such as ".nomedia" whole with no
            // extension. Directory names are never split.
            if (dotIndex > 0) {
                name = displayName.substring(0, dotIndex)
                extension = displayName.substring(dotIndex)
            }
        }
        // Even the first candidate is numbered. "a.jpg" becomes "a_1.jpg", then "a_2.jpg", up to
        // "a_100.jpg".
        for (i in 1 until 101) {
            val fileName = checkNameIsOutOfLength(name, i.toString(), extension)
            if (!File(originDir, fileName).exists()) {
                return originDir + File.separator + fileName
            }
        }
        // The time-based name is returned without checking whether it exists.
        val currentTimeMillis = System.currentTimeMillis()
        return originDir + File.separator + checkNameIsOutOfLength(name, currentTimeMillis.toString(), extension)
    }

    @JvmStatic
    fun getRootPaths(): ArrayList<String> {
        // Internal storage comes first, then the app-data folder; empty or null paths are skipped.
        val roots = ArrayList<String>()
        val internalPath = getInternalRecyclePath()
        if (!internalPath.isNullOrEmpty()) {
            roots.add(internalPath)
        }
        val appDataPath = getAppDataRecyclePath()
        if (!appDataPath.isNullOrEmpty()) {
            roots.add(appDataPath)
        }
        return roots
    }

    @JvmStatic
    fun getBucketId(path: String): Int {
        // Lowercasing before hashing gives paths that differ only in letter case the same id.
        val lowerPath = path.lowercase(Locale.ROOT)
        return File(lowerPath).absolutePath.hashCode()
    }

    @JvmStatic
    @Synchronized
    fun ensureRecycleRootPath(): String? {
        // @Synchronized makes concurrent first callers resolve and create the folder only once.
        // After the cache is set, later calls return it immediately.
        var pathString = cachedRootPath
        if (pathString != null) {
            return pathString
        }
        try {
            val root = StoragePathCompat.getInternalSdDirectory(MyApplication.context)
            FileLogger.v("RecycleStore", "ensureRecycleRootPath rootPath: ${root?.absolutePath}")
            if (root != null) {
                val dir = ObjectFactory.newChildFile(root, ".FileManagerRecycler")
                pathString = dir.absolutePath
                // On a failed mkdirs the path is returned but not cached, so the next call tries
                // again.
                if (!dir.exists() && !dir.mkdirs()) {
                    FileLogger.w("RecycleStore", "ensureRecycleRootPath MAKE ROOT PATH FAILED")
                    return pathString
                }
                storeRecycleDirectory(pathString)
            }
        } catch (th: Throwable) {
            FileLogger.w("RecycleStore", "ensureRecycleRootPath error: $th")
        }
        return pathString
    }

    @JvmStatic
    fun storeRecycleDirectory(dir: String?) {
        this::_recycleDirectory.set(dir)
    }

    object RecycleFiles {
        val rootUri: Uri by lazy {
            getRecycleRootUri("internal")
        }
        val fileUri: Uri by lazy {
            buildFileUri("internal")
        }

        @JvmStatic
        fun getFileSize(filePath: String): Long {
            // Returns 0 for an empty path or on error, and -1 when the path is not a regular file,
            // such as a directory or a missing file.
            if (filePath.isEmpty()) return 0L
            return try {
                val f = ObjectFactory.newFileFromPath(filePath)
                if (f.isFile) f.length() else -1L
            } catch (e: Throwable) {
                FileLogger.w("RecycleStore", "getFileSize get size failed: $e")
                0L
            }
        }

        @JvmStatic
        fun isCompositeType(path: String): Boolean =
            FileTypeHelper.TYPE_DRM == FileTypeHelper.getFileType(path)

        /**
         * For fileUri this is "internal". It is null when the URI has no path segments.
         */
        @JvmStatic
        fun getVolumeNameFromUri(uri: Uri): String? =
            uri.pathSegments?.takeIf { it.size > 0 }?.get(0)

        @JvmStatic
        fun isInternalVolume(uri: Uri): Boolean = "internal" == getVolumeNameFromUri(uri)

        /** Maps the file type of [path] to the media type stored in the recycle bin; 100 marks a directory. */
        @JvmStatic
        fun getMediaTypeByPath(path: String, isFile: Boolean): Int {
            if (path.isEmpty()) return 0
            // The directory check runs only when the caller says the path is not a file. A failed
            // check falls through to the type mapping.
            if (!isFile) {
                try {
                    if (ObjectFactory.newFileFromPath(path).isDirectory()) {
                        return 100
                    }
                } catch (th: Throwable) {
                    FileLogger.w("RecycleStore", "extractMediaTypeByPath new File failed, err=$th")
                }
            }
            // Code 128 and the ZIP, RAR and 7Z types all map to 6. Office documents, PDF and OFD
            // map to 4. Unlisted types map to 0.
            return when (FileTypeHelper.getFileType(path)) {
                4 -> 1
                8 -> 3
                16 -> 2
                64 -> 5
                128, FileTypeHelper.TYPE_ZIP, FileTypeHelper.TYPE_RAR, FileTypeHelper.TYPE_7Z -> 6
                FileTypeHelper.TYPE_DOC, FileTypeHelper.TYPE_DOCX, FileTypeHelper.TYPE_XLS, FileTypeHelper.TYPE_XLSX, FileTypeHelper.TYPE_PPT, FileTypeHelper.TYPE_PPTX, FileTypeHelper.TYPE_PDF, FileTypeHelper.TYPE_OFD -> 4
                else -> 0
            }
        }

        @JvmStatic
        fun buildFileUri(volume: String): Uri =
            RecycleStore.authorityUri.buildUpon().appendPath(volume).appendPath("file").build()

        @JvmStatic
        fun getRecycleRootUri(volume: String): Uri =
            RecycleStore.authorityUri.buildUpon().appendPath(volume).appendPath("recycleroot").build()
    }

    /**
     * The result is the application id for the given flavors plus ".recycleprovider". The defaults
     * come from MyApplication.
     */
    fun buildAuthority(flavorBand: String = MyApplication.flavorBand, flavorRegion: String = MyApplication.flavorRegion): String =
        buildString {
            append(KtAppUtils.getApplicationId(flavorBand, flavorRegion)); append(".recycleprovider")
        }

    @JvmStatic
    fun getAppDataRecyclePath(): String? {
        // Assembles <internal storage>/Android/data/<package>/files/.recycler without creating or
        // checking it.
        val sdPath = StoragePathCompat.getInternalStoragePath(MyApplication.context)
        val slash = File.separator
        return StringBuilder(50)
            .append(sdPath).append(slash)
            .append("Android/data/").append(MyApplication.context.packageName)
            .append(slash).append("files/").append(".recycler").toString()
    }

    @JvmStatic
    fun getInternalRecyclePath(): String? {
        // Gives the same folder that ensureRecycleRootPath creates, but neither creates nor caches
        // it. Returns null when no internal SD directory is reported.
        val root = StoragePathCompat.getInternalSdDirectory(MyApplication.context) ?: return null
        return root.absolutePath + File.separator + ".FileManagerRecycler"
    }
}
