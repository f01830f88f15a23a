/*
 * Builds rounded-corner PNG thumbnails for the recent-file card widget and caches them in the
 * app's recent_card_widget directory. generate gets the cache path from ThumbnailPathUtils, keyed
 * on path, size and modification time, and returns early when the type is unsupported or the file
 * already exists. Document types go to an asynchronous doc loader, and its
 * DocThumbnailLoadCallback later decodes, rounds and saves the image. Other types run
 * synchronously through createThumbnail, cropToSquare, roundCorners and saveBitmapToFile. Every
 * dimension and colour field is read from MyApplication.context when the object is first touched,
 * so that context must already be set.
 */
package app.labels

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.CancellationSignal
import android.util.Size
import app.resources2.ColorRes
import app.resources2.DimenRes
import app.thread.NamedRunnable
import app.thumbnail3.RoundedPathCache
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.PackageUtils
import com.velvatra.thumbnail.ThumbnailManager
import com.velvatra.thumbnail.doc.DocThumbnail
import com.velvatra.thumbnail.doc.DocThumbnailLoaderFactory
import com.velvatra.thumbnail.doc.IDocThumbnailCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.min

object CardWidgetThumbnailGenerator {
    private const val TAG = "CardWidgetThumbnailGenerator"

    /**
     * The fill path and the border path both use this radius, so their curves line up.
     */
    private var cornerRadius =
        MyApplication.context.resources.getDimensionPixelSize(DimenRes.card_widget_thumbnail_corner_radius)
    /**
     * This must name the same directory as ThumbnailPathUtils.cardWidgetDir: paths are built
     * there, but only saveBitmapToFile creates the folder.
     */
    private var cacheDir = MyApplication.context.filesDir.absolutePath + File.separator + "recent_card_widget"
    private val labelIconSize = MyApplication.context.resources.getDimensionPixelSize(DimenRes.label_card_icon_size)
    private val labelIconSizeAlt = MyApplication.context.resources.getDimensionPixelSize(DimenRes.label_card_icon_size)
    private val imageBorderStrokeWidth = MyApplication.context.resources.getDimensionPixelSize(DimenRes.card_img_border_stroke_with)
    private val imageBorderColor = MyApplication.context.getColor(ColorRes.card_img_border_color)
    /**
     * Requested edge in pixels for video, audio and image thumbnails; the result is later cropped
     * and rescaled to the card bounds anyway.
     */
    private val videoThumbnailSize = 200
    private val isTabletAdaptation = ModelUtils.isTablet()

    /**
     * Bounds that scaleBitmap fits each thumbnail into before its corners are rounded, on both the
     * synchronous and the doc path.
     */
    private val cardImageWidth = MyApplication.context.resources.getDimensionPixelSize(DimenRes.card_img_width)
    private val cardImageHeight = MyApplication.context.resources.getDimensionPixelSize(DimenRes.card_img_height)

    @JvmStatic
    fun generate(fileType: Int, filePath: String, fileLength: Long, dateModified: Long) {
        // Exceptions in the synchronous path are logged and swallowed, so callers never see a
        // failure.
        try {
            if (!ThumbnailPathUtils.isSupportedType(fileType)) {
                return
            }
            val thumbnailPath = ThumbnailPathUtils.getThumbnailPath(filePath, fileLength, dateModified)
            val thumbnailFile = File(thumbnailPath)
            // An existing file counts as up to date because its name already encodes length and
            // modification time; a changed file gets a new name rather than overwriting the old
            // one.
            if (thumbnailFile.exists()) {
                return
            }
            // The doc branch returns at once and the file is written later by the callback, so a
            // second generate call made before then starts another load.
            if (ThumbnailManager.isDocThumbnailSupported(MyApplication.context) && FileTypeHelper.isDocType(fileType)) {
                loadDocThumbnail(filePath, fileLength, dateModified, thumbnailPath)
            } else {
                // 2. 生成缩略图
                val thumbImg = createThumbnail(fileType, filePath)
                // 3. 缩略图裁剪成正方形
                val squareImgBm = if (thumbImg === null) {
                    null
                } else {
                    cropToSquare(thumbImg)
                }
                // 4. 缩略图 -> 圆角
                // card widget 对apk图标移除了额外的边框
                val strokeWidth = if (fileType == 64) {
                    0
                } else {
                    imageBorderStrokeWidth
                }.toFloat()

                val resultBm = if (squareImgBm == null) null else {
                    roundCorners(squareImgBm, strokeWidth)
                }
                // 5. 缩略图 -> 文件缓存
                if (resultBm != null) {
                    saveBitmapToFile(thumbnailPath, resultBm)
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "generate Exception : ${e.message}")
        }
    }

    /**
     * Returns null both when loadApkIcon throws, which is logged, and when its result or icon is
     * null.
     */
    private fun getApkIcon(file: File): Bitmap? {
        val apkIconResult = try {
            PackageUtils.loadApkIcon(MyApplication.context, file.absolutePath)
        } catch (e: Exception) {
            FileLogger.errorWithTag(TAG, "getIconFromApk error ${e.message}")
            null
        }
        return apkIconResult?.icon
    }

    /**
     * Draws the border path inset by strokeWidth on each side. roundCorners passes half the stroke
     * width, so a stroke centred on the path covers the outer pixels: a 2 px stroke is inset 1 px
     * and spans 0 to 2 px.
     */
    private fun drawStrokeRoundRect(canvas: Canvas, bitmap: Bitmap, strokeWidth: Float, paint: Paint) {
        val restoreCount = canvas.save()

        val path = RoundedPathCache.roundedRectPath(
            strokeWidth,
            strokeWidth,
            bitmap.width - strokeWidth,
            bitmap.height - strokeWidth,
            cornerRadius.toFloat(),
            true, true, true, true
        )
        canvas.drawPath(
            path,
            paint
        )

        canvas.restoreToCount(restoreCount)
    }

    /**
     * Fills a rounded rectangle that covers the whole bitmap. With the shader paint from
     * roundCorners this paints the image everywhere except the rounded-off corners, which stay
     * transparent.
     */
    private fun drawClipRoundRect(canvas: Canvas, bitmap: Bitmap, paint: Paint) {
        val restoreCount = canvas.save()

        val path = RoundedPathCache.roundedRectPath(
            0F,
            0F,
            bitmap.width.toFloat(),
            bitmap.height.toFloat(),
            cornerRadius.toFloat(),
            true, true, true, true
        )
        canvas.drawPath(
            path,
            paint
        )

        canvas.restoreToCount(restoreCount)
    }

    /**
     * Runs the video decode on a ThreadManager worker and waits at most 600 ms on a one-count
     * latch. runCatching absorbs decode errors, so the worker counts down after success or failure
     * and a fast failure returns at once. On timeout or interruption the method returns whatever
     * thumbnail holds at that moment, and a later result from the worker is not used.
     */
    private fun createVideoThumbnailWithTimeout(path: String): Bitmap? {
        var thumbnail: Bitmap? = null
        val mCountDownLatch = CountDownLatch(1)
        ThreadManager.getInstance().submitNormal(
            NamedRunnable({
                              FileLogger.debugWithTag(TAG,"createVideoThumbnailWithTimeout run")
                              val result = runCatching {
                                  thumbnail = ThumbnailUtils.createVideoThumbnail(
                                      File(path),
                                      Size(
                                          videoThumbnailSize,
                                          videoThumbnailSize
                                      ),
                                      CancellationSignal()
                                  )
                              }
                              result.exceptionOrNull()?.let {
                                  FileLogger.debugWithTag(TAG,"createVideoThumbnailWithTimeout failed = ${it.message}")
                              }
                              mCountDownLatch.countDown()
                          }, TAG)
        )
        try {
            mCountDownLatch.await(600L, TimeUnit.MILLISECONDS)
        } catch (exception: InterruptedException) {
            FileLogger.debugWithTag(TAG, "createVideoThumbnailWithTimeout -> await error = ${exception.message}")
        }
        FileLogger.debugWithTag(TAG, "createVideoThumbnailWithTimeout thumbnail = $thumbnail")
        return thumbnail
    }

    /**
     * Picks a creator by type code: 16 is video through the timeout wrapper, 8 audio, 4 image and
     * 64 APK icon. Any other code gives null, which generate treats as nothing to save.
     */
    fun createThumbnail(fileType: Int, path: String): Bitmap? {
        val thumbnail = when(fileType) {
            16 -> {
                createVideoThumbnailWithTimeout(path)
            }

            8 -> {
                ThumbnailUtils.createAudioThumbnail(
                    File(path),
                    Size(
                        videoThumbnailSize,
                        videoThumbnailSize
                    ),
                    CancellationSignal()
                )
            }

            4 -> {
                ThumbnailUtils.createImageThumbnail(
                    File(path),
                    Size(
                        videoThumbnailSize,
                        videoThumbnailSize
                    ),
                    CancellationSignal()
                )
            }

            64 -> {
                getApkIcon(File(path))
            }

            else -> {
                null
            }
        }
        return thumbnail
    }

    /**
     * mkdir creates only the last directory level and relies on filesDir existing. The file is
     * deleted when compress reports failure or the write throws IOException, so a broken file does
     * not block regeneration through the exists check in generate.
     */
    private fun saveBitmapToFile(fileName: String, bitmap: Bitmap) {
        val dirFile = File(cacheDir)
        if (!dirFile.exists()) {
            dirFile.mkdir()
        }

        val file = File(fileName)
        if (!file.exists()) {
            file.createNewFile()
        }

        try {
            // use closes the stream even if compress throws; PNG is lossless, ignores the quality
            // value and keeps the transparent corners.
            val written = FileOutputStream(fileName).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            if (!written) {
                file.delete()
            }
        } catch (e: IOException) {
            FileLogger.errorWithTag(TAG, "saveBitmapToFile error ${e.message}")
            file.delete()
        }
    }

    /**
     * Scales by the smaller of the two ratios, so the result fits inside both bounds, keeps its
     * aspect ratio and is enlarged if small. A 200x200 bitmap with bounds 100x80 gives min(0.5,
     * 0.4) = 0.4 and an 80x80 result; sizes are truncated to Int.
     */
    private fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scale: Float = min((maxWidth / width.toFloat()), (maxHeight / height.toFloat()))
        return Bitmap.createScaledBitmap(bitmap, (scale * width).toInt(), (scale * height).toInt(), true)
    }

    /**
     * Scales to the card bounds, then paints the image through a clamped BitmapShader inside the
     * rounded path on a new transparent ARGB_8888 bitmap, and draws the border on top if one is
     * wanted.
     */
    private fun roundCorners(bitmap: Bitmap, strokeWidth: Float): Bitmap {
        val workBitmap = scaleBitmap(bitmap, cardImageWidth, cardImageHeight)
        val outputBitmap = Bitmap.createBitmap(workBitmap.width, workBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        val paint = Paint()
        val bitmapShader = BitmapShader(workBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = bitmapShader
        paint.isAntiAlias = true
        drawClipRoundRect(canvas, workBitmap, paint)

        // A zero width, used for APK icons, skips the border entirely.
        if (strokeWidth > 0) {
            val strokePaint = Paint()
            strokePaint.isAntiAlias = true
            strokePaint.color = imageBorderColor
            strokePaint.strokeWidth = strokeWidth
            strokePaint.style = Paint.Style.STROKE

            // Half the width is passed as the path inset so the stroke stays inside the bitmap, as
            // traced in drawStrokeRoundRect.
            drawStrokeRoundRect(canvas, workBitmap, strokeWidth / 2, strokePaint)
        }

        return outputBitmap
    }

    /**
     * Takes the centred square whose side is the shorter edge. A 300x200 bitmap starts at x = 150
     * - 100 = 50 and yields 200x200; a 200x300 one starts at y = 50.
     */
    private fun cropToSquare(bitmap: Bitmap): Bitmap {
        return if (bitmap.width >= bitmap.height) {
            Bitmap.createBitmap(
                bitmap,
                bitmap.width / 2 - bitmap.height / 2,
                0,
                bitmap.height,
                bitmap.height
            )
        } else {
            Bitmap.createBitmap(
                bitmap,
                0,
                bitmap.height / 2 - bitmap.width / 2,
                bitmap.width,
                bitmap.width
            )
        }
    }

    /**
     * Passes labelIconSize and labelIconSizeAlt as the requested size, and the callback carries
     * the output path. If getInstance returns null, nothing is loaded and nothing is logged.
     */
    private fun loadDocThumbnail(path: String, length: Long, dateModified: Long, outputPath: String) {
        val docThumbnail  = DocThumbnail(
            filePath = path,
            lastModified = dateModified,
            size = length
        )
        DocThumbnailLoaderFactory.getInstance(MyApplication.context)?.loadThumbnail(
            docThumbnail,
            labelIconSize,
            labelIconSizeAlt,
            DocThumbnailLoadCallback(outputPath)
        )
    }

    /**
     * Finishes the pipeline for documents: it rounds with the full border width but skips
     * cropToSquare, so the result keeps the document's aspect ratio within the card bounds.
     */
    private class DocThumbnailLoadCallback(private val path: String) : IDocThumbnailCallback {
        override fun onDataReady(uri: Uri) {
            // Stream, decode and save errors are logged at debug level; a null stream or data that
            // will not decode writes nothing and logs nothing.
            val result = runCatching {
                MyApplication.context.contentResolver.openInputStream(uri)?.use { open ->
                    val bitmap = BitmapFactory.decodeStream(open)
                    bitmap?.let {
                        saveBitmapToFile(
                            path, roundCorners(
                                bitmap,
                                imageBorderStrokeWidth.toFloat()
                            )
                        )
                    }
                }
            }
            result.exceptionOrNull()?.let {
                FileLogger.debugWithTag(TAG, "onDataReady: $it")
            }
        }

        /**
         * Failure is only logged and no file is written, so a later generate call tries again.
         */
        override fun onLoadFailed(e: Throwable) {
            FileLogger.errorWithTag(TAG, "onLoadFailed: $e")
        }
    }

}
