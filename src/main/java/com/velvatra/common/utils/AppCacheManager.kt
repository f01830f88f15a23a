/*
 * Caches package names read from archive files in a DiskLruCache kept in a subdirectory of the
 * "KtCache" data directory. getDiskLruCache opens that cache with this app's version code as the
 * cache version, so DiskLruCache discards stored entries when that number changes. getPackageName
 * parses an archive and stores its result through addPackageNameToDisk. getPackageNameDiskCache
 * reads that result back. Both go through getCacheKey, so they find the same entry only while the
 * file's path and modification time stay the same.
 */
package com.velvatra.common.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.base.BaseFileBean
import com.jakewharton.disklrucache.DiskLruCache
import app.animation.VolumeEnvironment
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object AppCacheManager {

    /**
     * Returns the versionCode of this app's own package. If the lookup throws
     * NameNotFoundException, it falls back to 1, which then becomes the cache version.
     */
    fun getAppVersion(context: Context): Int {
        val pm = context.packageManager
        return try {
            val info = pm.getPackageInfo(context.packageName, 0)
            info.versionCode
        } catch (n: PackageManager.NameNotFoundException) {
            "KtCacheManager".error("getAppVersion : ${n.message}")
            1
        }
    }

    /**
     * Opens the cache with one value per entry, so every entry uses index 0 only. Returns null
     * when the directory is absent or when open throws IOException.
     */
    fun getDiskLruCache(context: Context, dir: String, maxSize: Long): DiskLruCache? {
        val cacheDirectory = getCacheDir(context, dir)
        // getCacheDir has already tried mkdirs, so this branch is taken only when creating the
        // directory failed.
        if (!cacheDirectory.exists()) {
            return null
        }
        val version = getAppVersion(context)
        return try {
            DiskLruCache.open(cacheDirectory, version, 1, maxSize)
        } catch (e: IOException) {
            "KtCacheManager".error("getDiskLruCache : ${e.message}")
            null
        }
    }

    /**
     * Returns "" for a null or empty path, for an archive the package manager cannot parse (null
     * info), or for any exception. On success the name is also written to the disk cache, which is
     * skipped if the cache is null.
     */
    fun getPackageName(context: Context, file: BaseFileBean, diskLruCache: DiskLruCache?): String {
        if (file.path.isNullOrEmpty()) {
            return ""
        }

        try {
            val pm = context.packageManager
            val info: PackageInfo? = pm.getPackageArchiveInfo(
                file.path!!,
                PackageManager.GET_CONFIGURATIONS
            )
            // The return inside let leaves getPackageName itself, so the final return "" is
            // reached only when info is null.
            info?.let {
                addPackageNameToDisk(file, it.packageName, diskLruCache)
                return it.packageName
            }
        } catch (e: Exception) {
            "KtCacheManager".error(e.message)
        }
        return ""
    }

    /**
     * Stores the name's bytes as value 0 of the entry for this file. When the cache or key is
     * null, it logs and returns without writing.
     */
    fun addPackageNameToDisk(
        file: BaseFileBean,
        packageName: String,
        diskLruCache: DiskLruCache?
    ) {
        diskLruCache ?: let {
            "KtCacheManager".debug("Failed to addPackageNameToDisk: diskLruCache is null")
            return
        }

        val key = getCacheKey(file)
        if (key.isNullOrEmpty()) {
            "KtCacheManager".debug("Failed to addPackageNameToDisk: key is null")
            return
        }

        val pkgNameBytes = packageName.toByteArray()

        var outputStream: OutputStream? = null
        val editor: DiskLruCache.Editor?
        try {
            // DiskLruCache.edit returns null while another edit of the same key is in progress;
            // the safe calls below then skip writing.
            editor = diskLruCache.edit(key)
            outputStream = editor?.newOutputStream(0)
            outputStream?.write(pkgNameBytes)
            outputStream?.flush()
            editor?.commit()
        } catch (e: IOException) {
            "KtCacheManager".error("addPackageNameToDisk : ${e.message}")
        } finally {
            try {
                // Closing in finally releases the stream even after a failed write; an IOException
                // from close is ignored.
                outputStream?.close()
            } catch (e: IOException) {
                // noop
            }
        }
    }

    /**
     * Joins the "KtCache" data path with uniqueName as a subdirectory. The File is returned even
     * when mkdirs fails; that failure is only logged.
     */
    fun getCacheDir(context: Context, uniqueName: String): File {
        val cachePath: String = VolumeEnvironment.getDataDirPath(context, "KtCache")
        val file = File(cachePath + File.separator + uniqueName)
        if (!file.exists() && !file.mkdirs()) {
            "KtCacheManager".error("mkdirs error")
        }
        return file
    }

    /**
     * Returns null for a null cache, a null key, an absent entry or stream, or an IOException.
     * Otherwise it decodes value 0 as a String.
     */
    fun getPackageNameDiskCache(file: BaseFileBean, diskLruCache: DiskLruCache?): String? {
        diskLruCache ?: return null
        val key = getCacheKey(file)
        if (key.isNullOrEmpty()) {
            "KtCacheManager".debug("Failed to getPackageNameDiskCache: key is null")
            return null
        }

        var snapshot: DiskLruCache.Snapshot? = null
        var inputStream: InputStream? = null
        try {
            snapshot = diskLruCache[key]
            if (snapshot == null) {
                return null
            }
            inputStream = snapshot.getInputStream(0) ?: return null

            // The buffer is sized by available() and filled with a single read call.
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            return String(bytes)
        } catch (e: IOException) {
            "KtCacheManager".error("getPackageNameDiskCache : ${e.message}")
        } finally {
            try {
                inputStream?.close()
                snapshot?.close()
            } catch (e: IOException) {
                // noop
            }
        }
        return null
    }

    /**
     * Hashes the path joined with dateModified. For example, "/x/a.apk" with 12345 hashes
     * "/x/a.apk12345". A new modification time therefore gives a new key, and the old entry is not
     * read.
     */
    fun getCacheKey(file: BaseFileBean): String? {
        if (file.path.isNullOrEmpty()) return null
        return (file.path + file.dateModified).hash()
    }
}
