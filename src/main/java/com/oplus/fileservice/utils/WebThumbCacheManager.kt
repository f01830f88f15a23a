package com.oplus.fileservice.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.velvatra.common.AppContext
import com.jakewharton.disklrucache.DiskLruCache
import com.velvatra.common.helper.PathHelper
import com.velvatra.common.utils.CacheKeyUtils
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.Logger
import com.oplus.fileservice.bean.WebFileBean
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import resources.R
import album.WebAlbumSetBean
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import drm.DrmFileModel

/**
 * 网页端缩略图缓存管理器。
 *
 * 负责生成、存储和读取网页端展示用的缩略图缓存（基于 [DiskLruCache]）。
 * 支持文件缩略图与专辑集（相册）缩略图两种场景，通过 Glide 加载原图后
 * 压缩为 PNG 字节流写入磁盘缓存。
 *
 * @see WebFileBean 网页端文件信息实体
 * @see WebAlbumSetBean 网页端专辑集信息实体
 */
object WebThumbCacheManager {

    /** 日志标签 */
    private const val TAG: String = "WebThumbCacheManager"

    /**
     * 编码位图并加入磁盘缓存。
     *
     * 将传入的 [Bitmap] 以 PNG 格式压缩写入 [DiskLruCache]，并返回压缩后的字节数组。
     * 压缩过程中任何 [Exception] 都会被捕获并输出错误日志，不会导致崩溃。
     * 确保在任何情况下（成功或异常）都关闭输入输出流。
     *
     * @param cacheName 缓存键，通常是原文件名拼接大小和修改时间（见 [prepareThumbnail]）
     * @param bitmap 待缓存的位图
     * @param diskLruCache 已打开的磁盘缓存实例
     * @return 压缩后的 PNG 字节数组，压缩失败时返回 null（异常在内部被捕获）
     */
    private fun encodeBitmapToCache(cacheName: String, bitmap: Bitmap, diskLruCache: DiskLruCache): ByteArray? {
        var out: OutputStream? = null
        val baos = ByteArrayOutputStream()
        var bytes: ByteArray? = null
        try {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            // bytes is set before the cache write, so a failure in edit, write or commit still
            // returns the bytes; a non-null result does not prove the entry was committed.
            bytes = baos.toByteArray()
            // edit may return null for a key already being edited; the PNG bytes are then still
            // returned, but nothing is written.
            val editor = diskLruCache.edit(CacheKeyUtils.hashKey(cacheName))
            editor?.let {
                out = it.newOutputStream(0)
                out?.write(bytes)
                out?.flush()
                it.commit() // 提交事务。
            }
        } catch (e: Exception) {
            Logger.e(TAG, e.message)
        } finally {
            try {
                baos.close()
                out?.close()
            } catch (e: Exception) {
                Logger.e(TAG, e.message)
            }
        }
        return bytes
    }

    /**
     * 将 [WebAlbumSetBean]（专辑集）转换为标准 [WebFileBean]（文件对象）。
     *
     * 关键处理：
     * - 对于"卡包"特殊专辑（filePath 匹配 card_case 路径），将其文件名设为本地化的"卡片包"，
     *   类型设为 1536，并同步回写 set 的名称。
     * - 其他专辑直接沿用原始名称和 localType。
     * - 文件大小通过读取真实文件获得（路径为空时为 0），日期沿用 [WebAlbumSetBean.dateModified]。
     *
     * @param set 网页端专辑集实体
     * @param context 应用上下文（用于取本地化资源）
     * @return 转换后的 [WebFileBean]
     */
    private fun createFileBean(set: WebAlbumSetBean, context: Context): WebFileBean {
        val bean = WebFileBean()
        // Matches on filePath but takes size and path from set.path; renaming set here lets the
        // caller see the localized name too.
        if (set.filePath == context.getString(R.string.album_set_card_case_path)) {
            bean.mFileName = context.resources.getString(R.string.card_case)
            bean.mLocalType = 1536
            set.name = bean.mFileName
        } else {
            bean.mFileName = set.name
            bean.mLocalType = set.localType
        }
        bean.mFilePath = set.path
        // Size is 0 when set.path is null.
        bean.mFileSize = set.path?.let { File(it).length() } ?: 0L
        bean.mDateModified = set.dateModified
        return bean
    }

    /**
     * 获取当前应用的 versionCode。
     *
     * @param context 上下文
     * @return 成功时返回真实 versionCode；获取失败时返回 1。
     */
    fun getAppVersionCode(context: Context): Int {
        val pm = context.packageManager
        // Falls back to 1 when the package is not found, which keys the cache to that version.
        var appVersionCode = 1
        try {
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            appVersionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.e(TAG, e.message)
        }
        return appVersionCode
    }

    /**
     * 获取缩略图缓存目录。目录不存在时自动创建。
     *
     * 主目录名带前导 "."，并在其下创建 "WebThumbnail" 子目录用于存储 LRU 缓存文件。
     *
     * @return 缓存目录 File 对象
     */
    @SuppressLint("SdCardPath")
    fun getThumbnailDir(): File {
        var pathUnProtect: String
        pathUnProtect =
            PathHelper.getUnProtectPath(AppContext.getAppContext(), ".WebThumbnail")
        val fileCache = pathUnProtect + File.separator + "WebThumbnail"
        val webThumbnailCacheDir = File(fileCache)
        // A failed mkdirs is only logged; openDiskCache then sees the missing directory.
        if (!webThumbnailCacheDir.exists() && !webThumbnailCacheDir.mkdirs()) {
            Logger.e(TAG, "mkdirs error")
        }
        return webThumbnailCacheDir
    }

    /**
     * 构造网页端缩略图的缓存键名。
     *
     * @param mFileSize 文件大小
     * @param mFileName 文件名
     * @param mDateModify 文件修改时间
     * @return 形如 `{fileSize}_{fileName}_{dateModify}.jpg` 的缓存键名，
     *         后续经 [CacheKeyUtils.hashKey] 转换后写入磁盘
     */
    private fun buildCacheName(mFileSize: Long?, mFileName: String, mDateModify: Long): String {
        Logger.d(TAG, "getFromDiskCache cacheName" + "$mFileSize" + "_" + mFileName + "_" + mDateModify + ".jpg")
        // Example: size 2048, name "a.png", modified 99 gives "2048_a.png_99.jpg"; a null size
        // gives a key starting with "null_".
        return "$mFileSize" + "_" + mFileName + "_" + mDateModify + ".jpg"
    }

    /**
     * 获取缓存键对应的磁盘缓存文件对象（用于判断缓存是否存在）。
     *
     * 文件名使用 [CacheKeyUtils.hashKey] 的结果加后缀 ".0"。
     *
     * @param cacheName 逻辑缓存键名
     * @return [File] 指向缓存文件的路径对象，不代表文件一定存在
     */
    private fun getCacheFile(cacheName: String): File {
        // Relies on the cache storing value 0 of a key as hashKey plus ".0" in the thumbnail
        // directory, with the key built by the same hashKey used in encodeBitmapToCache.
        return File(getThumbnailDir(), CacheKeyUtils.hashKey(cacheName) + ".0")
    }

    /**
     * 打开网页端专用的磁盘缓存 [DiskLruCache] 实例。
     *
     * 最大缓存大小固定为 20 MB（20 * 1024 * 1024 字节）。
     *
     * @param context 用于获取应用版本号
     * @return 打开成功返回 DiskLruCache，失败返回 null
     */
    private fun openDiskCache(context: Context): DiskLruCache? {
        val diskCacheDir = getThumbnailDir()
        // A missing directory, e.g. after mkdirs failed, or a plain file in its place, means no
        // cache, and callers skip all thumbnails.
        return if (!diskCacheDir.exists() || diskCacheDir.isFile) {
            null
        } else {
            val appVersion = getAppVersionCode(context)
            try {
                // Value count 1 means only index 0 is used per entry; 1024 * 1024 * 20 gives
                // 20,971,520 bytes. A different app version code makes the cache discard what was
                // written before.
                DiskLruCache.open(diskCacheDir, appVersion, 1, 1024 * 1024 * 20.toLong())
            } catch (e: IOException) {
                Logger.e(TAG, e.message)
                null
            }
        }
    }

    /**
     * 使用 Glide 加载原图并压缩为缩略图位图。
     *
     * 关键处理：
     * - 构建 [RequestOptions]：自动磁盘缓存策略、基于 dateModified + 文件大小 + 状态标志
     *   的 [ObjectKey] 签名（任一变化时签名变化，强制刷新 Glide 缓存）。
     * - 缩略图尺寸固定为 68x68 像素，启用 CenterCrop 裁剪。
     * - 对于类型为 1610612736 的文件，以其路径构造 [DrmFileModel] 交给 Glide 加载；
     *   其他文件直接传文件 Uri。
     * - 本函数会同步阻塞等待 Glide 加载完成，加载完成后会清理 FutureTarget 引用。
     *
     * @param webFileBean 文件实体
     * @return 68x68 像素的压缩后位图，加载失败或路径无效时返回 null；
     *         Glide 异常时捕获并输出警告日志，返回 null
     */
    fun loadThumbnailBitmap(webFileBean: WebFileBean): Bitmap? {
        var resultBitmap: Bitmap?
        val path = webFileBean.mFilePath
        if (path.isNullOrEmpty()) {
            return null
        }
        val width = 68
        val height = 68
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .signature(ObjectKey(webFileBean.mDateModified.toString() + webFileBean.mFileSize + FileSizeUtils.isFlagEnabled()))
            .override(width)
            .transform(CenterCrop())
        val context = AppContext.getAppContext()
        val uri: Uri = Uri.fromFile(File(path))
        // The path was checked non-empty above, so drmPath is non-empty only for this type, and
        // only then is DrmFileModel loaded.
        val drmPath: String? = if (webFileBean.mLocalType == 1610612736) webFileBean.mFilePath else null
        resultBitmap = try {
            Logger.d(
                TAG, "getThumbnailBitmapToGlide -> drmPath = $drmPath"
            )
            val target: FutureTarget<Bitmap> = Glide.with(context)
                .asBitmap()
                .load(if (drmPath.isNullOrEmpty()) uri else DrmFileModel(drmPath))
                .apply(options)
                .submit(width, height)
            // Blocks the calling thread until Glide finishes; any failure, including from get, is
            // caught below and yields null.
            // A copy is kept, because clearing the target hands Glide's bitmap back to its pool.
            val bitmap = target.get().let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) }
            Glide.with(context)
                .clear(target)
            bitmap
        } catch (e: Exception) {
            Logger.w(TAG, "display: Glide with " + e.message)
            null
        }
        return resultBitmap
    }

    /**
     * 准备指定文件的缩略图缓存。
     *
     * @param isSaveBitmap 是否需要重新生成位图并写入缓存。
     *                     true 表示先加载原图并压缩缓存，false 表示仅从已有缓存读取。
     * @param cacheName 逻辑缓存键名。
     * @param bean 文件实体，包含类型和路径信息。
     * @param diskLruCache 已打开的磁盘缓存实例。
     * @return 缩略图字节数组；不支持的类型或读取失败时返回 null。
     */
    private fun storeThumbnail(
        isSaveBitmap: Boolean,
        cacheName: String,
        bean: WebFileBean,
        diskLruCache: DiskLruCache
    ): ByteArray? {
        Logger.d(TAG, "storeWebThumbnail isSaveBitmap=$isSaveBitmap , cacheName=$cacheName")
        var byteArray: ByteArray? = null
        if (isSaveBitmap) {
            // Only types 4 and 16 go through Glide and 64 through the app icon; any other type
            // returns null and writes nothing, so it is tried again on every call.
            when (bean.mLocalType) {
                4, 16 -> {
                    val bitmap = loadThumbnailBitmap(bean)
                    if (bitmap != null) {
                        byteArray = encodeBitmapToCache(cacheName, bitmap, diskLruCache)
                    }
                }

                64 -> {
                    if (!bean.mFilePath.isNullOrEmpty()) {
                        byteArray = cacheAppIconThumbnail(bean.mFilePath!!, cacheName, diskLruCache)
                    }
                }
            }
        } else {
            byteArray = readCachedThumbnail(cacheName, diskLruCache)
        }
        return byteArray
    }

    /**
     * 从磁盘缓存读取缩略图字节数组。
     *
     * 处理步骤：用 [CacheKeyUtils.hashKey] 重新生成键名 → 通过 DiskLruCache 获取 InputStream →
     * 读取所有字节 → 关闭流。
     *
     * @param cacheName 原始的逻辑缓存键名（需与写入时构造的名称一致）
     * @param diskLruCache 磁盘缓存实例
     * @return 缓存文件的字节数组；缓存不存在或读取失败时返回 null
     */
    private fun readCachedThumbnail(cacheName: String, diskLruCache: DiskLruCache): ByteArray? {
        var byteArray: ByteArray
        var inputStream: InputStream? = null
        try {
            // 根据缓存名称生成键。
            val keyToString = CacheKeyUtils.hashKey(cacheName)
            // 通过磁盘缓存获取快照（缓存文件的访问句柄）。
            val snapshot: DiskLruCache.Snapshot =
                diskLruCache[keyToString] ?: return null
            inputStream = snapshot.getInputStream(0)
            if (inputStream == null) {
                // A snapshot without a stream is closed here; the finally block closes only the
                // stream.
                snapshot.close()
                return null
            }
            // The buffer is sized from available() and filled by one read call.
            byteArray = ByteArray(inputStream.available())
            inputStream.read(byteArray)
            snapshot.close()
        } catch (e: IOException) {
            Logger.e(TAG, e.message)
            return null
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                // 关闭失败时忽略
            }
        }
        return byteArray
    }

    /**
     * 针对单个文件处理缩略图的存储，返回可用于前端展示的字节数组。
     *
     * 处理步骤：
     * 1. 基于 fileName、fileSize、dateModified 生成 cacheName（见 [buildCacheName]）。
     * 2. 判断缓存文件是否已存在。
     * 3. 若不存在（isSaveBitmap=true），则走 [storeThumbnail] 生成并写入缓存；
     *    若存在（isSaveBitmap=false），则直接 [readCachedThumbnail] 读出字节。
     *
     * @return 生成的缩略图字节数组；文件名为 null 或处理失败时返回 null
     */
    private fun prepareThumbnail(diskLruCache: DiskLruCache, bean: WebFileBean): ByteArray? {
        // A bean without a name gets no key and no thumbnail.
        val fileName = bean.mFileName ?: return null
        val cacheName = buildCacheName(bean.mFileSize, fileName, bean.mDateModified)
        val cacheFileName = getCacheFile(cacheName)
        Logger.d(TAG, "setThumbnail -> cacheName = $cacheName ; ${cacheFileName.name} ; ${cacheFileName.exists()}")
        // Passes true when no entry file exists, so a missing entry is always rebuilt and an
        // existing one is only read; this check looks at the disk directly, not through the cache.
        return storeThumbnail(!cacheFileName.exists(), cacheName, bean, diskLruCache)
    }

    /**
     * 预生成指定文件列表的缩略图（异步并发版本）。
     *
     * 使用协程并发（每个文件 [async]）对列表中尚无缓存的图片/视频文件加载并写入缓存。
     *
     * @param webFileBeans 需要预生成缩略图的文件列表
     * @param context 协程调度器（默认 IO 线程池）
     */
    suspend fun preGeneratedThumbnails(
        webFileBeans: List<WebFileBean>,
        context: CoroutineContext = Dispatchers.IO
    ) {
        try {
            coroutineScope {
                val diskLruCache = openDiskCache(AppContext.getAppContext())
                if (diskLruCache == null) {
                    Logger.d(TAG, "storeWebThumbnail diskLruCache is null")
                    return@coroutineScope
                }
                try {
                webFileBeans.map { fileBean ->
                    async(context) {
                        val fileName = fileBean.mFileName
                        if (fileName != null) {
                            val cacheName = buildCacheName(
                                fileBean.mFileSize,
                                fileName,
                                fileBean.mDateModified
                            )
                            Logger.d(TAG, "preGeneratedThumbnails -> cacheName = $cacheName")
                            val cacheFileExists = getCacheFile(cacheName).exists()
                            Logger.d(
                                TAG,
                                "preGeneratedThumbnails -> cacheFile has exists: $cacheFileExists"
                            )
                            // Only types 4 and 16 are pre-generated; app icons are cached only
                            // through storeThumbnail.
                            if (!cacheFileExists && isBitmapType(fileBean)) {
                                val bitmap = loadThumbnailBitmap(fileBean)
                                if (bitmap == null || encodeBitmapToCache(
                                        cacheName,
                                        bitmap,
                                        diskLruCache
                                    ) == null
                                ) {
                                    Logger.d(TAG, "preGenerated thumbnail failure $fileName")
                                }
                            }
                        } else {
                            Logger.d(TAG, "$fileBean fileName is null")
                        }
                    }
                }.awaitAll()
                Logger.d(TAG, "preGeneratedThumbnails -> end")
                } finally {
                    try {
                        diskLruCache.close()
                    } catch (e: IOException) {
                        Logger.e(TAG, "preGeneratedThumbnails diskLruCache close fail $e ")
                    }
                }
            }
        } catch (e: CancellationException) {
            Logger.e("PreGenerated Thumbnails error: ", e)
            throw e
        }
    }

    /**
     * 缓存应用图标的缩略图。
     *
     * 通过 [AppIconLoader] 加载 APK 文件的应用图标位图，
     * 缩放为 68x68 像素后压缩为 PNG 字节数组加入磁盘缓存。
     *
     * @param path APK 文件路径
     * @param cacheName 缓存键名
     * @param diskLruCache 磁盘缓存实例
     * @return 缓存的字节数组；失败时返回 null
     */
    private fun cacheAppIconThumbnail(
        path: String,
        cacheName: String,
        diskLruCache: DiskLruCache
    ): ByteArray? {
        try {
            val iconBitmap =
                AppIconLoader.load(AppContext.getAppContext(), path).get()
            Logger.d(TAG, "addToDisk cacheName$cacheName ,path=$path")
            if (iconBitmap != null) {
                val w = 68
                val h = 68
                // Scales to exactly 68x68 with filtering, without keeping the aspect ratio, unlike
                // the CenterCrop used for Glide.
                val bitmap = Bitmap.createScaledBitmap(iconBitmap, w, h, true)
                return encodeBitmapToCache(cacheName, bitmap, diskLruCache)
            } else {
                Logger.d(TAG, "addToDisk fail, getApp Icon is null")
            }
        } catch (e: Exception) {
            Logger.d(TAG, "e " + e.message)
        }
        return null
    }

    /**
     * 为专辑集列表批量生成并设置缩略图字节数组（并行版本）。
     *
     * 处理流程：
     * 1. 打开磁盘缓存实例。
     * 2. 对每个专辑集使用 [async] 并发转换为 [WebFileBean] 并调用 [prepareThumbnail] 获取字节数组。
     * 3. 将结果回写至 [WebAlbumSetBean.mThumbnailData]。
     * 4. 关闭磁盘缓存资源。
     *
     * 使用 [runBlocking] 在当前线程同步等待所有并发任务完成。
     *
     * @param webAlbumSetBeans 需要处理的专辑集列表
     * @param context 协程调度器（默认 IO 线程池）
     */
    @Synchronized
    fun setAlbumSetThumbnailData(
        webAlbumSetBeans: List<WebAlbumSetBean>,
        context: CoroutineContext = Dispatchers.IO
    ) {
        val diskLruCache = openDiskCache(AppContext.getAppContext())
        if (diskLruCache == null) {
            Logger.d(TAG, "setAlbumSetThumbnailData diskLruCache is null")
            return
        }
        // runBlocking holds the caller until every task finishes, so the cache is closed only
        // after no task can still use it.
        runBlocking {
            webAlbumSetBeans.map { set ->
                async(context) {
                    val fileBean = createFileBean(set, AppContext.getAppContext())
                    Logger.d(TAG, "setAlbumSetThumbnailData -> fileBean = $fileBean")
                    // All tasks share one DiskLruCache instance at the same time.
                    val byteArray = prepareThumbnail(diskLruCache, fileBean)
                    set.mThumbnailData = byteArray
                }
            }.awaitAll()
        }
        try {
            diskLruCache.close()
        } catch (e: IOException) {
            Logger.e(
                TAG,
                "storeWebThumbnails diskLruCache close fail $e "
            )
        }
    }

    /**
     * 为文件列表批量生成并设置缩略图字节数组（同步 + 并发版本）。
     *
     * 处理流程：
     * 1. 打开磁盘缓存实例。
     * 2. 对每个文件 bean 使用 [async] 并发调用 [prepareThumbnail] 获取字节数组。
     * 3. 将结果回写至 [WebFileBean.mThumbnailData] 字段。
     * 4. 关闭磁盘缓存资源。
     *
     * 使用 [runBlocking] 在当前线程同步等待所有并发任务完成。
     *
     * @param webFileBeans 需要处理的文件列表
     * @param context 协程调度器（默认 IO 线程池）
     */
    @Synchronized
    fun setThumbnailData(
        webFileBeans: List<WebFileBean>,
        context: CoroutineContext = Dispatchers.IO
    ) {
        // @Synchronized holds the object's lock, so two calls of this method never run at once.
        val diskLruCache = openDiskCache(AppContext.getAppContext())
        if (diskLruCache == null) {
            Logger.d(TAG, "storeWebThumbnail diskLruCache is null")
            return
        }
        // runBlocking holds the caller until every bean has its mThumbnailData set; the cache is
        // closed after that.
        runBlocking {
            webFileBeans.map { fileBean ->
                async(context) {
                    val byteArray = prepareThumbnail(diskLruCache, fileBean)
                    fileBean.mThumbnailData = byteArray
                }
            }.awaitAll()
        }
        try {
            diskLruCache.close()
        } catch (e: IOException) {
            Logger.e(
                TAG,
                "storeWebThumbnails diskLruCache close fail $e "
            )
        }
    }

    /**
     * isBitmapType 判断文件是否属于位图化类型。
     *
     * @param bean 文件 bean，包含本地类型信息。
     * @return true=类型为 16 或 4，可用于生成缩略图；false=其他类型。
     */
    private fun isBitmapType(bean: WebFileBean): Boolean {
        // Must match the types that storeThumbnail loads through Glide.
        return bean.mLocalType == 16 || bean.mLocalType == 4
    }
}
