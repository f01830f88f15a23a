/*
 * Picks one loading path per file and returns a heap-up target that receives a bitmap, an audio
 * thumbnail result or an APK icon. loadHeapUpImage tests the file types in a fixed order, and the
 * first match wins. Each path first builds a target whose placeholder resource id comes from
 * resolveLoadSize. It then either starts a Glide request into that target or falls back to
 * loadWithPlaceholder. Remote files with no cached uri3 are fetched asynchronously.
 * TransferService writes the thumbnail into a temp file that is shared through a content uri, and
 * Glide then loads that uri into the same target.
 */
package com.oplus.filemanager.preview.selection.loader

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import app.base.BaseFileBean
import app.base.RemoteFileBean
import app.filemanager.service.FileOperations
import app.filemanager.service.TransferService
import app.filemanager.service.UriCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.thumbnail.ThumbnailManager
import com.velvatra.thumbnail.audio.AudioThumbnailNew
import com.velvatra.thumbnail.audio.AudioThumbnailResult
import com.velvatra.thumbnail.audio.AudioThumbnailTransformation
import com.velvatra.thumbnail.doc.DocThumbnail
import com.oplus.filemanager.remotedevice.provider.ThumbnailProvider
import filepreview.ArchiveIconResolver
import filepreview.FileTypeChecker
import filepreview.RoundedBorderTransformation
import filepreview.fileCacheKey
import filepreview.isCompressedFormat
import filepreview.thumbnailSignature
import filepreview.toUri
import filepreview.uriCacheKey
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.inject
import preview2.DimenRes
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Heap-up 图片加载器 - 按文件类型路由到对应的加载方法。
 *
 * 路由逻辑：
 * - Remote 文件 → [loadAsRemoteFile]（必要时从远程设备获取缩略图 URI）
 * - 图片 → [loadAsImageFile]（Glide 直接加载）
 * - 视频 → [loadAsImageFile]（视频缩略图通过 Glide）
 * - 音频 → [loadAsAudioFile]（专用音频缩略图加载）
 * - 文档 → [loadAsDocFile]（按文档类型选择预览尺寸）
 * - APK → [loadAsApkFile]（协程中解析 APK 图标）
 * - 其他 → [loadPlaceholder]（按文件类型显示占位图标）
 */
class HeapUpImageLoader(private val context: Context) {

    companion object {
        /**
         * Also read by the nested ThumbnailRequestListener, which has no reference to the outer
         * instance.
         */
        private const val TAG = "HeapUpImageLoader"
    }

    /**
     * Shared by the routing in loadHeapUpImage, by canLoadAsDoc and by resolveLoadSize, so all
     * three classify a bean the same way.
     */
    private val typeResolver = FileTypeChecker(context)

    /**
     * Paper sizes cap documents that are not in compressed format, and board sizes cap compressed
     * ones. All four are read once at construction.
     */
    private val docPaperMaxWidth = context.resources.getDimensionPixelSize(DimenRes.selection_doc_paper_max_width)
    private val docPaperMaxHeight = context.resources.getDimensionPixelSize(DimenRes.selection_doc_paper_max_height)
    private val docBoardMaxWidth = context.resources.getDimensionPixelSize(DimenRes.selection_doc_board_max_width)
    private val docBoardMaxHeight = context.resources.getDimensionPixelSize(DimenRes.selection_doc_board_max_height)

    /**
     * Passed to transferUri as the bounds of the thumbnail requested from the remote device.
     */
    private val remoteMaxWidth = context.resources.getDimensionPixelSize(DimenRes.preview_remote_max_width)
    private val remoteMaxHeight = context.resources.getDimensionPixelSize(DimenRes.preview_remote_max_height)

    /**
     * 根据文件信息加载大图。
     * 按文件类型为指定 fileBean 选择加载方式。
     */
    fun loadHeapUpImage(fileBean: BaseFileBean): BaseHeapUpTarget {
        val checker = typeResolver
        FileLogger.debugWithTag(TAG, "loadHeapUpImage: ${fileBean.fileCacheKey()}")

        // Branches are tested top to bottom, so a remote image or video goes through
        // loadAsRemoteFile, never loadAsImageFile. A document for which canLoadAsDoc is false
        // falls through to the APK check and then to the placeholder.
        return when {
            checker.isRemoteFile(fileBean) -> loadAsRemoteFile(fileBean)
            checker.isImageFile(fileBean) -> loadAsImageFile(fileBean, false)
            // Videos pass keepMemory = true and images pass false. Both go through the same Glide
            // bitmap request, where buildImageOptions sets frame(0).
            checker.isVideoFile(fileBean) -> loadAsImageFile(fileBean, true)
            checker.isAudioFile(fileBean) -> loadAsAudioFile(fileBean)
            canLoadAsDoc(checker, fileBean) -> loadAsDocFile(fileBean)
            checker.isApkFile(fileBean) -> loadAsApkFile(fileBean)
            else -> loadPlaceholder(fileBean)
        }
    }

    // ==================== 路由方法 ====================

    /**
     * 将远程文件作为图片加载。
     *
     * 从 [RemoteFileBean.uri3] 加载；若为 null，则通过 [TransferService]
     * 使用远程设备上的原始路径拉取缩略图。
     */
    private fun loadAsRemoteFile(
        fileBean: BaseFileBean,
        options: RequestOptions = buildImageOptions(fileBean),
    ): BaseHeapUpTarget {
        // The target is built before any branching, so the caller always gets it back even when
        // the load finishes later in the transfer callback.
        val target = CommonHeapUpTarget(
            context = context,
            fileBean = fileBean,
            placeHolderId = resolveLoadSize(fileBean),
        )

        // If the bean is not a RemoteFileBean, no request is started and the target is returned as
        // constructed.
        if (fileBean is RemoteFileBean) {
            val uri = fileBean.uri3
            // A uri3 stored by an earlier successful transfer takes this direct path and skips the
            // device round trip.
            if (uri != null) {
                Glide.with(context).asBitmap()
                    .load(uri)
                    .apply(options)
                    .listener(ThumbnailRequestListener("loadAsRemoteFile", fileBean))
                    .into(target as Target<android.graphics.Bitmap>)
                return target
            }

            // Becomes an empty string when FileOperations cannot be injected or has no settings.
            val deviceId = getDeviceId()
            // Each call creates a new uniquely named file under cacheDir/remotePic and wraps it as
            // a content uri that the remote side can write into.
            val thumbnailFile = createRemoteTempFile(context)
            val photoUri = getThumbnailUri(context, thumbnailFile)
            val callerPkg = context.packageName
            val targetPkg = "com.oplus.remotecontrol"
            // Write access to the temp file's uri is granted to this fixed package before the
            // transfer. onResult revokes it for the uri that the callback returns.
            context.grantUriPermission(targetPkg, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // If injection throws, the error is logged and transferService is null. The safe call
            // then skips the transfer, and the target gets no image.
            val transferService = runCatching {
                LazyResolver.inject<TransferService>().value
            }.onFailure {
                FileLogger.errorWithTag("Injector", "inject has error:${it.message}")
            }.getOrNull()
            transferService?.transferUri(
                deviceId, fileBean.originalPath, photoUri,
                callerPkg, remoteMaxWidth, remoteMaxHeight, object : UriCallback {
                    override fun onResult(code: Int, picUri: Uri) {
                        context.revokeUriPermission(targetPkg, picUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        // Only this result code stores picUri into uri3 for reuse. The Glide load
                        // below runs for every code.
                        if (code == 1000) {
                            fileBean.uri3 = picUri
                        }
                        FileLogger.infoWithTag(TAG, "loadAsRemoteFile picUri: $picUri")
                        Glide.with(context).asBitmap()
                            .load(picUri)
                            .apply(options)
                            .listener(ThumbnailRequestListener("loadAsRemoteFile", fileBean))
                            .into(target as Target<android.graphics.Bitmap>)
                    }
                }
            )
        }
        return target
    }

    /**
     * 加载普通图片或视频文件。
     */
    private fun loadAsImageFile(
        fileBean: BaseFileBean,
        keepMemory: Boolean,
        options: RequestOptions = buildImageOptions(fileBean),
    ): BaseHeapUpTarget {
        // keepMemory is handed to the target; the image path itself does not read it.
        val target = CommonHeapUpTarget(
            context = context,
            fileBean = fileBean,
            placeHolderId = resolveLoadSize(fileBean),
            keepMemory = keepMemory,
        )

        // When toUri yields null, no request is made and the target shows its file-type
        // placeholder.
        val uri = fileBean.toUri()
        if (uri == null) {
            FileLogger.errorWithTag(TAG, "loadAsImageFile: ERROR! can not get image uri")
            target.loadWithPlaceholder()
            return target
        }

        Glide.with(context).asBitmap()
            .load(uri)
            .apply(options)
            .listener(ThumbnailRequestListener("loadAsImageFile", fileBean))
            .into(target as Target<android.graphics.Bitmap>)
        return target
    }

    /**
     * 使用 [AudioThumbnailNew] 加载音频文件。
     */
    private fun loadAsAudioFile(
        fileBean: BaseFileBean,
        options: RequestOptions = buildAudioOptions(fileBean),
    ): BaseHeapUpTarget {
        // Audio uses its own target type because the resource is an AudioThumbnailResult, not a
        // Bitmap.
        val target = AudioHeapUpTarget(
            context = context,
            fileBean = fileBean,
            placeHolderId = resolveLoadSize(fileBean),
        )

        // A null or empty path is treated the same way, for example "" → placeholder.
        val filePath = fileBean.path?.takeIf { it.isNotEmpty() }
        if (filePath == null) {
            FileLogger.errorWithTag(TAG, "loadAsAudioFile: ERROR! No audio file path")
            target.loadWithPlaceholder()
            return target
        }

        // The model carries path, dateModified and size, so a modified file produces a different
        // model.
        val atn = AudioThumbnailNew(
            filePath,
            fileBean.dateModified,
            fileBean.size,
        )

        // The request is typed with as(AudioThumbnailResult) so the audio transformation from
        // buildAudioOptions applies.
        Glide.with(context)
            .`as`(AudioThumbnailResult::class.java)
            .load(atn)
            .apply(options)
            .override(-1, -1)
            .listener(ThumbnailRequestListener("loadAsAudioFile", fileBean))
            .into(target as Target<AudioThumbnailResult>)
        return target
    }

    /**
     * 加载支持缩略图的文档文件。
     */
    private fun loadAsDocFile(
        fileBean: BaseFileBean,
        options: RequestOptions = buildImageOptions(fileBean),
    ): BaseHeapUpTarget {
        val target = CommonHeapUpTarget(
            context = context,
            fileBean = fileBean,
            placeHolderId = resolveLoadSize(fileBean),
        )

        val filePath = fileBean.path?.takeIf { it.isNotEmpty() }
        if (filePath == null) {
            FileLogger.errorWithTag(TAG, "loadAsDocFile: ERROR! No audio file path")
            target.loadWithPlaceholder()
            return target
        }

        // Example: a compressed document is requested at no more than docBoardMaxWidth ×
        // docBoardMaxHeight; any other document uses the paper sizes.
        val isCompressed = fileBean.isCompressedFormat()
        val maxWidth = if (isCompressed) docBoardMaxWidth else docPaperMaxWidth
        val maxHeight = if (isCompressed) docBoardMaxHeight else docPaperMaxHeight
        val doc = DocThumbnail(filePath, fileBean.dateModified, fileBean.size)
        // 以当前加载器实例的 hashCode 作为额外序列化键
        doc.extraSerializeKey = (hashCode())

        FileLogger.debugWithTag(TAG, "loadAsDocFile: file=${fileBean.fileCacheKey()}, uri=${doc.uri.uriCacheKey()}")

        // override replaces the target's own size, so the decoded thumbnail is capped by the
        // chosen maxWidth and maxHeight.
        Glide.with(context)
            .asBitmap()
            .load(doc)
            .apply(options)
            .override(maxWidth, maxHeight)
            .listener(ThumbnailRequestListener("loadAsDocFile", fileBean))
            .into(target as Target<android.graphics.Bitmap>)
        return target
    }

    /**
     * 作为 APK 文件加载（在协程中解析 APK 图标）。
     */
    private fun loadAsApkFile(fileBean: BaseFileBean): BaseHeapUpTarget {
        // showPlaceHolder is true so the file-type icon is set while the coroutine resolves the
        // APK icon.
        val target = CommonHeapUpTarget(
            context = context,
            fileBean = fileBean,
            placeHolderId = resolveLoadSize(fileBean),
            showPlaceHolder = true,
        )

        val apkPath = fileBean.path?.takeIf { it.isNotEmpty() }
        if (apkPath == null) {
            FileLogger.errorWithTag(TAG, "loadAsApkFile: ERROR! No audio file path")
            target.loadWithPlaceholder()
            return target
        }

        // Each call creates a new ApkIconLoader with its own coroutine scope. The listener is
        // reused only for its log methods, because no Glide request is involved.
        val loader = ApkIconLoader(context, ThumbnailRequestListener("loadAsApkFile", fileBean))
        loader.loadIconInto(apkPath, target)
        return target
    }

    /**
     * 作为占位图标加载 - 根据文件类型显示对应图标。
     */
    private fun loadPlaceholder(fileBean: BaseFileBean): BaseHeapUpTarget {
        // No request is made; only the type icon from resolveLoadSize is shown.
        val target = CommonHeapUpTarget(
            context = context,
            fileBean = fileBean,
            placeHolderId = resolveLoadSize(fileBean),
            showPlaceHolder = true,
        )
        target.loadWithPlaceholder()
        return target
    }

    // ==================== 私有方法 ====================

    private fun resolveLoadSize(fileBean: BaseFileBean, isFolder: Boolean = false): Int {
        // Returns a drawable resource id for the placeholder. isFolder defaults to false, and
        // every caller here uses that default.
        if (isFolder) {
            return FileIconHelper.getFileIconResId(1)
        }
        val fileType = typeResolver.getFileType(fileBean)
        // This one file type value is resolved by ArchiveIconResolver from the bean itself. Every
        // other type maps through FileIconHelper.
        return if (fileType == 128) {
            ArchiveIconResolver.getArchiveIcon(fileBean)
        } else {
            FileIconHelper.getFileIconResId(fileType)
        }
    }

    private fun canLoadAsDoc(
        checker: FileTypeChecker,
        fileBean: BaseFileBean
    ): Boolean {
        // With no doc thumbnail support, documents fall through to the later branches in
        // loadHeapUpImage.
        if (!ThumbnailManager.isDocThumbnailSupported(context)) return false
        val fileType = checker.getFileType(fileBean)
        return FileTypeHelper.isDocType(fileType)
    }

    /**
     * Injection failures are logged and turned into null rather than thrown, so a failure here
     * does not break the remote load path.
     */
    private fun getDeviceId(): String {
        val fileOperations = runCatching {
            LazyResolver.inject<FileOperations>().value
        }.onFailure {
            FileLogger.errorWithTag("Injector", "inject has error:${it.message}")
        }.getOrNull()
        return fileOperations?.settings?.let { it.deviceId.toString() } ?: ""
    }

    /**
     * The random UUID name keeps concurrent remote loads from sharing a file.
     */
    private fun createRemoteTempFile(context: Context): File {
        val uuid = UUID.randomUUID().toString()
        val rootDir = File(context.cacheDir, "remotePic")
        val file = File(rootDir, "$uuid.png")
        ensureParentDir(file)
        // If createNewFile fails, the error is only logged and the File is returned anyway.
        try {
            file.createNewFile()
        } catch (e: IOException) {
            FileLogger.errorWithTag(TAG, "createUri error ${e.message}")
        }
        return file
    }

    private fun getThumbnailUri(context: Context, file: File): Uri {
        // Wraps the file in a content uri under this authority so it can be granted to another
        // package.
        return ThumbnailProvider.getContentUri(
            context,
            "filemanager.thumbnail.provider",
            file
        )
    }

    private fun ensureParentDir(file: File) {
        val parent = file.parentFile
        // Creates the whole missing directory chain, which here is cacheDir/remotePic on first
        // use.
        if (parent != null && !parent.exists()) {
            file.parentFile?.mkdirs()
        }
    }

    /**
     * 构建音频缩略图的 Glide 请求选项。
     */
    private fun buildAudioOptions(fileBean: BaseFileBean): RequestOptions {
        // The same transformation instance is applied to plain bitmaps and, wrapped in
        // AudioThumbnailTransformation, to AudioThumbnailResult resources.
        val roundedBorderTransformation = RoundedBorderTransformation(context)

        // Disk caching is off and memory caching is on. The bean's thumbnailSignature is part of
        // the cache key.
        return RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(false)
            .signature(fileBean.thumbnailSignature())
            .transform(roundedBorderTransformation)
            .transform(AudioThumbnailResult::class.java, AudioThumbnailTransformation(roundedBorderTransformation))
    }

    /**
     * Shared by the remote, image, video and document paths.
     */
    private fun buildImageOptions(fileBean: BaseFileBean): RequestOptions {
        val retaiusValue =
            context.resources.getDimensionPixelOffset(DimenRes.preview_image_round_radius)
        val roundCorners = RoundedCorners(retaiusValue)

        return RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(false)
            .signature(fileBean.thumbnailSignature())
            .transform(roundCorners)
            .frame(0)
    }

    /**
     * 在协程中解析 APK 图标的助手。
     */
    private class ApkIconLoader(
        private val context: Context,
        private val resultListener: ThumbnailRequestListener<Drawable>,
    ) {
        /**
         * The icon is resolved on the IO dispatcher, and the target is touched only after
         * switching to Main.
         */
        private val coroutineScope = CoroutineScope(Dispatchers.IO)

        fun loadIconInto(apkPath: String, target: CommonHeapUpTarget) {
            coroutineScope.launch {
                val icon = getApkIcon(apkPath)
                // A null icon counts as a failure, is logged and falls back to the type
                // placeholder.
                if (icon != null) {
                    resultListener.logResourceReady()
                    withContext(Dispatchers.Main) { target.loadWithPlaceholder(icon) }
                } else {
                    resultListener.logLoadFailed()
                    withContext(Dispatchers.Main) { target.loadWithPlaceholder() }
                }
            }
        }

        private fun getApkIcon(sourceDir: String): Drawable? {
            val pm = context.packageManager
            // Returns null when the file cannot be parsed as a package archive, which sends the
            // load to the failure branch.
            val packageArchiveInfo = pm.getPackageArchiveInfo(sourceDir, 1)
            val applicationInfo = packageArchiveInfo?.applicationInfo ?: return null
            // getApplicationIcon loads resources from these paths, so they are pointed at the
            // archive, which is not an installed package.
            applicationInfo.sourceDir = sourceDir
            applicationInfo.publicSourceDir = sourceDir
            return pm.getApplicationIcon(applicationInfo)
        }
    }

    /**
     * Only logs, tagged with the calling method and the bean's cache key.
     */
    private class ThumbnailRequestListener<T : Any>(
        private val methodTag: String,
        private val fileBean: BaseFileBean,
    ) : RequestListener<T> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
            logLoadFailed()
            // Returning false lets Glide still deliver the failure to the target, which handles
            // its own fallback.
            return false
        }

        override fun onResourceReady(resource: T, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            logResourceReady()
            // Returning false lets Glide still hand the resource to the target.
            return false
        }

        fun logResourceReady() {
            FileLogger.debugWithTag(TAG, "$methodTag: onResourceReady: ${fileBean.fileCacheKey()}")
        }

        fun logLoadFailed() {
            FileLogger.errorWithTag(TAG, "$methodTag: onLoadFailed: ${fileBean.fileCacheKey()}")
        }
    }
}
