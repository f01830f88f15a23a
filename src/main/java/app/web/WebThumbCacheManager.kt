/*
 * Builds small thumbnails for web-facing file and album entries and keeps them as PNG bytes in a
 * DiskLruCache inside an app data folder. Each public entry point opens its own cache, starts one
 * async child per bean, waits for all of them with awaitAll, and then closes the cache.
 * preGeneratedThumbnails only fills the cache, while storeWebThumbnails and
 * setAlbumSetThumbnailData also write the bytes back onto each bean. On a cache miss, image types
 * (local type 4 or 16) load through Glide at 68 px, and APK types (64) use the package icon. On a
 * hit, the stored entry is read back.
 */
package app.web

import album.AlbumSetBean
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import app.animation.VolumeEnvironment
import app.scopes.AlbumResourceIds
import com.velvatra.common.helper.FileTypeHelper
import imageloader.PathThumbnailModel
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.jakewharton.disklrucache.DiskLruCache
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.HashUtils
import com.velvatra.common.utils.PackageUtils
import com.oplus.fileservice.bean.WebFileBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

object WebThumbCacheManager {

    private const val TAG = "WebThumbCacheManager"

    /**
     * Appended under the ".WebThumbnail" data directory, so every cache file lives in a
     * WebThumbnail subfolder of that path.
     */
    private const val WEB_THUMBNAIL_DIR = "WebThumbnail"

    /**
     * Edge length in pixels used for the Glide override and submit size and for scaling APK icons,
     * so every thumbnail is at most 68 x 68.
     */
    private const val ICON_SIZE = 68

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; past this total, DiskLruCache evicts the least recently
     * used entries.
     */
    private const val DISK_MAX_SIZE = 20 * 1024 * 1024L // 20 Mb

    /**
     * Every entry therefore has only value index 0, which compressToCache writes, readFromCache
     * reads and cacheFileFor turns into the ".0" file suffix.
     */
    private const val OBJECT_COUNT = 1 // 每个cacheKey对应一个文件

    /**
     * Fills the cache ahead of time without touching the beans. Entries that are already cached or
     * that are not of type 4 or 16 are skipped, and a failure in one bean is only logged.
     */
    suspend fun preGeneratedThumbnails(
        webFileBeans: List<WebFileBean>,
        context: CoroutineContext = Dispatchers.IO
    ) {
        // On the JVM, coroutine cancellation is this same exception type, so a cancelled caller is
        // logged here and then rethrown at the end.
        try {
            supervisorScope {
                // One cache instance is opened per call and shared by every child coroutine below.
                val diskLruCache = openDiskLruCache(MyApplication.getContext())
                if (diskLruCache == null) {
                    FileLogger.debugWithTag(TAG, "storeWebThumbnail diskLruCache is null")
                    // Nothing is generated when the folder is missing, is a file, or the open
                    // failed.
                    return@supervisorScope
                }
                try {
                // Each bean gets its own async on the given context (IO by default). awaitAll
                // makes the end log and the close in finally wait for every child.
                webFileBeans.map { webFileBean ->
                    async(context) {
                        val fileName = webFileBean.mFileName
                        if (fileName != null) {
                            val cacheKey = buildCacheKey(
                                webFileBean.mFileSize,
                                fileName,
                                webFileBean.mDateModified
                            )
                            // Existence is checked on the "<md5>.0" file itself, so a bean that
                            // already has a clean entry is skipped without opening it.
                            if (cacheFileFor(cacheKey).exists() || !isSupportThumbnail(webFileBean)) {
                                FileLogger.infoWithTag(
                                    TAG,
                                    "cacheFile is not exist or not SupportThumbnail!,cacheName = $cacheKey, mLocalType = ${webFileBean.mLocalType}"
                                )
                            } else {
                                val thumbnailBitmap = loadGlideThumbnail(webFileBean)
                                // A non-null result from compressToCache means the PNG bytes were
                                // produced, not necessarily that an editor was obtained and the
                                // entry committed.
                                if (thumbnailBitmap == null ||
                                    compressToCache(
                                        cacheKey,
                                        thumbnailBitmap,
                                        diskLruCache
                                    ) == null
                                ) {
                                    FileLogger.debugWithTag(
                                        TAG,
                                        "preGenerated thumbnail failure $fileName"
                                    )
                                }
                            }
                        } else {
                            FileLogger.debugWithTag(TAG, "$webFileBean fileName is null")
                        }
                    }
                }.awaitAll()

                FileLogger.debugWithTag(TAG, "preGeneratedThumbnails -> end")
                } finally {
                    try {
                        diskLruCache.close()
                    } catch (e: IOException) {
                        FileLogger.errorWithTag(
                            TAG, "preGeneratedThumbnails diskLruCache close fail $e "
                        )
                    }
                }
            }
        } catch (e: CancellationException) {
            FileLogger.errorWithThrowable(
                "PreGenerated Thumbnails error: ",
                e
            )
            // Rethrowing keeps cancellation propagating to the caller instead of ending here as a
            // normal return.
            throw e
        }
    }

    /**
     * @param webAlbumSetBeans albumSetBeans list to store thumbnail
     */
    @Synchronized
    fun setAlbumSetThumbnailData(
        webAlbumSetBeans: MutableList<AlbumSetBean>,
        context: CoroutineContext = Dispatchers.IO
    ) {
        // runBlocking blocks the calling thread until every album bean has its mThumbnailData set,
        // either to cached or newly built bytes, or to null.
        val diskLruCache = openDiskLruCache(MyApplication.getContext())
        if (diskLruCache == null) {
            FileLogger.debugWithTag(TAG, "setAlbumSetThumbnailData diskLruCache is null")
            return
        }
        runBlocking {
            webAlbumSetBeans.map { albumSetBean ->
                async(context) {
                    // Converts the album into a file bean whose cover path, size and date drive
                    // both the cache key and the thumbnail source.
                    val fileBean = toWebFileBean(albumSetBean, MyApplication.getContext())
                    FileLogger.debugWithTag(TAG, "setAlbumSetThumbnailData -> fileBean = $fileBean")
                    albumSetBean.mThumbnailData =
                        buildThumbnailData(diskLruCache, fileBean)
                }
            }.awaitAll()
        }
        try {
            diskLruCache.close()
        } catch (e: IOException) {
            FileLogger.errorWithTag(
                TAG, "storeWebThumbnails diskLruCache close fail $e "
            )
        }
    }

    /**
     *  store Web Thumbnail Data
     *
     *  @param webFileBeans backUp files contains all item type
     */
    @Synchronized
    fun storeWebThumbnails(
        webFileBeans: List<WebFileBean>,
        context: CoroutineContext = Dispatchers.IO
    ) {
        // Same flow as setAlbumSetThumbnailData, but on file beans of any type. Types without a
        // builder get null unless an entry already exists for their key.
        val diskLruCache = openDiskLruCache(MyApplication.getContext())
        if (diskLruCache == null) {
            FileLogger.debugWithTag(TAG, "storeWebThumbnail diskLruCache is null")
            return
        }
        runBlocking {
            webFileBeans.map { webFileBean ->
                async(context) {
                    // Each child writes only its own bean, so the children never write the same
                    // field.
                    webFileBean.mThumbnailData = buildThumbnailData(diskLruCache, webFileBean)
                }
            }.awaitAll()
        }
        try {
            diskLruCache.close()
        } catch (e: IOException) {
            FileLogger.errorWithTag(
                TAG, "storeWebThumbnails diskLruCache close fail $e "
            )
        }
    }

    /**
     * buildThumbnailData
     *
     * @param diskLruCache diskCache for get or buildThumbnail
     * @param webFileBean webFileBean
     */
    private fun buildThumbnailData(diskLruCache: DiskLruCache, webFileBean: WebFileBean): ByteArray? {
        // A bean without a name has no key, so it gets null and the cache is not touched.
        val fileName = webFileBean.mFileName ?: return null
        val cacheName = buildCacheKey(webFileBean.mFileSize, fileName, webFileBean.mDateModified)
        val cacheFile = cacheFileFor(cacheName)
        // A missing cache file selects the build path (isAdd = true), and a present one selects a
        // plain read. A file deleted after this check makes the read return null.
        val isExist = cacheFile.exists()
        val thumbnailData = getThumbnailBytes(!isExist, cacheName, webFileBean, diskLruCache)
        if (thumbnailData == null) {
            FileLogger.debugWithTag(
                TAG,
                "setThumbnail -> cacheName = $cacheName; ${cacheFile.name}; $isExist"
            )
        }
        return thumbnailData
    }

    /**
     * get thumbnail byte array
     *
     * @param cacheName diskCache cacheKey
     * @return the thumbnail bytes, or null if none could be built or read
     */
    private fun getThumbnailBytes(
        isAdd: Boolean,
        cacheName: String,
        fileBean: WebFileBean,
        diskLruCache: DiskLruCache
    ): ByteArray? {
        // Only the build path looks at the type. The read path returns whatever is stored for the
        // key, whatever the type.
        return if (isAdd) {
            when (fileBean.mLocalType) {
                // Image types are loaded by Glide, and the PNG bytes are stored and returned. A
                // null bitmap gives null.
                4, 16 -> {
                    val thumbnailBitmap = loadGlideThumbnail(fileBean)
                    if (thumbnailBitmap != null) {
                        return compressToCache(cacheName, thumbnailBitmap, diskLruCache)
                    }
                    null
                }

                // APK entries (type 64) need a non-empty path to read the package icon from.
                64 -> {
                    if (fileBean.mFilePath != null && fileBean.mFilePath!!.isNotEmpty()) {
                        return addAppIconToDisk(fileBean.mFilePath!!, cacheName, diskLruCache)
                    }
                    null
                }

                else -> null
            }
        } else {
            readFromCache(cacheName, diskLruCache)
        }
    }

    /**
     * 通过 Glide 加载得到图片Bitmap
     *
     * @param fileBean 文件信息Bean
     */
    private fun loadGlideThumbnail(fileBean: WebFileBean): Bitmap? {
        // Returns null for a null or empty path, or when any exception comes out of the Glide
        // request.
        var thumbnail: Bitmap? = null
        if (fileBean.mFilePath != null && fileBean.mFilePath!!.isNotEmpty()) {
            // The signature changes when the date, size or layout direction changes, so Glide's
            // own cache misses for a changed file. Example: date 5, size 1024, LTR gives
            // "51024false".
            val signatureMsg =
                fileBean.mDateModified.toString() + fileBean.mFileSize + FeatureUtils.isRtl()
            val targetContext = MyApplication.getContext()
            val requestOption =
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .signature(ObjectKey(signatureMsg))
                    .override(ICON_SIZE)
                    .transform(CenterCrop())
            // only files of the DRM local type are loaded through their path
            val drmPath: String? = if (fileBean.mLocalType == FileTypeHelper.TYPE_DRM) fileBean.mFilePath else null
            // Built from every non-empty path, but used only when drmPath is null or empty.
            val uri = Uri.fromFile(File(fileBean.mFilePath!!))
            try {
                FileLogger.debugWithTag(TAG,"getThumbnailBitmapToGlide -> drmPath = $drmPath")
                // submit returns a FutureTarget, and get() below blocks this worker thread until
                // the load ends.
                val futureTarget = Glide.with(targetContext)
                    .asBitmap()
                    .load(
                        if (!drmPath.isNullOrEmpty()) {
                            PathThumbnailModel(drmPath) // Drm Image
                        } else {
                            uri //non DRM Image
                        }
                    )
                    .apply(requestOption)
                    .submit(ICON_SIZE, ICON_SIZE)
                try {
                    // A copy is kept, because clearing the target hands Glide's bitmap back to its pool.
                    thumbnail = futureTarget.get().let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) }
                } finally {
                    // The request is cleared once the bitmap is taken or the load fails.
                    Glide.with(targetContext).clear(futureTarget)
                }
            } catch (e: Exception) {
                // Failures from building the request or from get() both end up here, leaving
                // thumbnail null.
                FileLogger.warnWithTag(
                    TAG,
                    "display: Glide with " + e.message
                )
            }
        }
        return thumbnail
    }


    private fun isSupportThumbnail(fileBean: WebFileBean): Boolean {
        // The same two types as the Glide branch of getThumbnailBytes, so preGeneratedThumbnails
        // never builds APK icons.
        return fileBean.mLocalType == 16 || fileBean.mLocalType == 4
    }

    /**
     * 将文件生成的缩略图缓存到磁盘中
     *
     * @param cacheName 对应文件缓存 key
     * @param thumbnailBitmap 缩略图数据 Bitmap
     * @param diskLruCache DiskLruCache 对象
     * @return 缩略图数据 ByteArray
     */
    private fun compressToCache(
        cacheName: String,
        thumbnailBitmap: Bitmap,
        diskLruCache: DiskLruCache
    ): ByteArray? {
        // bytes is set as soon as compression succeeds, so it is returned even if storing to the
        // cache fails or no editor is available.
        var bytes: ByteArray? = null
        val bos = ByteArrayOutputStream()
        var os: OutputStream? = null
        try {
            // 将 Bitmap 写入字节数组中
            thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            bytes = bos.toByteArray()

            //将字节数组写入cacheFile中
            val editor = diskLruCache.edit(HashUtils.md5Hex(cacheName))
            // DiskLruCache.edit returns null while another edit of the same key is in progress. In
            // that case nothing is written, but the bytes are still returned.
            if (editor != null) {
                os = editor.newOutputStream(0)
                os.write(bytes)
                os.flush()
                editor.commit()
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, e.message)
        } finally {
            try {
                // Closing the ByteArrayOutputStream has no effect; the editor stream close is the
                // one that matters.
                bos.close()
                os?.close()
            } catch (e: Exception) {
                FileLogger.errorWithTag(TAG, e.message)
            }
        }
        return bytes
    }

    /**
     * 读取 diskLruCache 中的缩略图数据
     * @param diskLruCache DiskLruCache 对象
     * @return 缩略图数据 ByteArray
     */
    private fun readFromCache(cacheName: String, diskLruCache: DiskLruCache): ByteArray? {
        var inputStream: InputStream? = null
        try {
            // The get operator returns a Snapshot, or null when no readable entry exists for the
            // hashed key.
            val snapshot = diskLruCache[HashUtils.md5Hex(cacheName)]
            if (snapshot != null) {
                inputStream = snapshot.getInputStream(0)
                if (inputStream != null) {
                    val buffer = ByteArray(inputStream.available())
                    inputStream.read(buffer)
                    // The snapshot is closed before the buffer is returned, on this path and on
                    // the null-stream path.
                    snapshot.close()
                    return buffer
                } else {
                    snapshot.close()
                }
            }
        } catch (e: IOException) {
            FileLogger.errorWithTag(TAG, e.message)
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                // do nothing.
            }
        }
        // Reached for a missing entry or an IOException, so callers see null in both cases.
        return null
    }

    /**
     * Example: size 1024, name "a.png", date 5 gives "1024_a.png_5.jpg". A null size gives
     * "null_a.png_5.jpg".
     */
    private fun buildCacheKey(size: Long?, fileName: String, dateModified: Long): String {
        return "${size}_${fileName}_${dateModified}.jpg"
    }

    /**
     * Creates the folder when it is missing. A failed mkdirs is only logged, so the returned File
     * may not exist, which openDiskLruCache checks.
     */
    private fun getThumbnailDir(): File {
        val filePath = StringBuilder()
            .append(
                VolumeEnvironment.getDataDirPath(MyApplication.getContext(), ".WebThumbnail")
            )
            .append(File.separator)
            .append(WEB_THUMBNAIL_DIR)
            .toString()
        val cacheDir = File(filePath)
        if (!cacheDir.exists() &&
            !cacheDir.mkdirs()) {
            FileLogger.errorWithTag(TAG, "mkdirs error")
        }
        return cacheDir
    }

    /**
     * DiskLruCache stores a clean value as "<key>.<index>", and with one value per entry that is
     * "<md5 of cacheName>.0".
     */
    private fun cacheFileFor(cacheName: String): File {
        val rootDir = getThumbnailDir()
        return File(rootDir, "${HashUtils.md5Hex(cacheName)}.0")
    }

    /**
     * The icon is scaled to 68 x 68 with filtering and no crop, so non-square icons are stretched.
     * A missing icon or any exception gives null.
     */
    private fun addAppIconToDisk(path: String, cacheName: String, diskLruCache: DiskLruCache): ByteArray? {
        try {
            val appIcon = PackageUtils.loadApkIcon(MyApplication.getContext(), path)?.icon
            FileLogger.debugWithTag(TAG,"addToDisk cacheName" + cacheName + " ,path=" + path)
            if (appIcon != null) {
                val thumbnail = Bitmap.createScaledBitmap(appIcon, ICON_SIZE, ICON_SIZE, true)
                return compressToCache(cacheName, thumbnail, diskLruCache)
            } else {
                FileLogger.debugWithTag(TAG, "addToDisk fail, getApp Icon is null")
            }
        } catch (e: Exception) {
            FileLogger.debugWithTag(TAG, "e " + e.message)
        }
        return null
    }

    /**
     * The card-case album is recognised by comparing its key with a string resource. It gets the
     * localised name and type 1536, and that name is also written back to the album's bucketName.
     */
    private fun toWebFileBean(albumSetBean: AlbumSetBean, context: Context) : WebFileBean {
        return WebFileBean().also { webFileBean ->
            if (context.getString(AlbumResourceIds.album_set_card_case_path) == albumSetBean.key) {
                webFileBean.mFileName = context.resources.getString(FileManagerStringIds.card_case)
                webFileBean.mLocalType = 1536
                albumSetBean.bucketName = webFileBean.mFileName
            } else {
                webFileBean.mFileName = albumSetBean.bucketName
                webFileBean.mLocalType = albumSetBean.type.toInt()
            }
            webFileBean.mFilePath = albumSetBean.coverPath
            // The size is the cover file's length, or 0 when there is no cover path. File.length()
            // also gives 0 for a file that does not exist.
            webFileBean.mFileSize = albumSetBean.coverPath?.let { File(it).length() } ?: 0L
            webFileBean.mDateModified = albumSetBean.dataModified
        }
    }

    /**
     * longVersionCode is narrowed to Int. If the package lookup fails, 1 is used.
     */
    private fun getAppVersionCode(context: Context): Int {
        val pm: PackageManager = context.packageManager
        return try {
            val packageInfo: PackageInfo = pm.getPackageInfo(context.packageName, 0)
            packageInfo.longVersionCode.toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            FileLogger.errorWithTag(TAG, e.message)
            1
        }
    }

    /**
     * Returns null when the folder is missing or is a file, or when open throws. Because the app
     * version code is the cache version, a changed version code makes DiskLruCache discard its
     * existing entries.
     */
    private fun openDiskLruCache(context: Context): DiskLruCache? {
        val cacheDir = getThumbnailDir()
        var diskLruCache: DiskLruCache? = null
        if (cacheDir.exists() && !cacheDir.isFile) {
            val version = getAppVersionCode(context)
            try {
                diskLruCache = DiskLruCache.open(cacheDir, version, OBJECT_COUNT, DISK_MAX_SIZE)
            } catch (e: IOException) {
                FileLogger.errorWithTag(TAG, e.message)
            }
        }
        return diskLruCache

    }

}
