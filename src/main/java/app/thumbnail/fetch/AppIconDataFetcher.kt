/*
 * Turns an installed app's launcher icon into a Bitmap for Glide. loadData looks the package up
 * through PackageManager, draws the returned drawable onto a new ARGB_8888 bitmap of the
 * drawable's own intrinsic size, and hands that bitmap to the callback. If cancel() runs before
 * loadData starts, loadData reports null data and does not load. Once loading has begun, the flag
 * is not read again.
 */
package app.thumbnail.fetch

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.velvatra.thumbnail.appicon.AppIconThumbnail

/**
 * Glide DataFetcher for [AppIconThumbnail].
 * Uses [android.content.pm.PackageManager.getApplicationIcon] to load the app icon as Bitmap.
 */
internal class AppIconDataFetcher(
    private val model: AppIconThumbnail
) : DataFetcher<Bitmap> {

    /**
     * cancel() writes this flag and loadData reads it, and the two can run on different threads,
     * so the field is volatile.
     */
    @Volatile
    private var cancelled = false

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        if (cancelled) {
            callback.onDataReady(null)
            return
        }
        val pm = model.context.packageManager
        try {
            val drawable = pm.getApplicationIcon(model.packageName)
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // The bounds must be set before draw so the icon fills the whole bitmap, because a
            // drawable with empty bounds draws nothing visible.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            callback.onDataReady(bitmap)
        } catch (e: PackageManager.NameNotFoundException) {
            ThumbnailLog.error("AppIconThumbnailFetcher", "loadData e = $e")
            // Only an unknown package name is caught here and reported as a load failure.
            callback.onLoadFailed(e)
        }
    }

    override fun cleanup() {
        // No-op: no persistent resources held
    }

    override fun cancel() {
        cancelled = true
    }

    override fun getDataClass(): Class<Bitmap> = Bitmap::class.java

    override fun getDataSource(): DataSource = DataSource.REMOTE
}
