package app.thumbnail3

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.thumbnail.fetch.ThumbnailLog

/** Logs every failed Glide load of the app once; the request's own error handling goes on. */
class ComponentListener : RequestListener<Any> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>, isFirstResource: Boolean): Boolean {
        ThumbnailLog.warn(TAG, "load failed: model=$model, ${e?.message}")
        return false
    }

    override fun onResourceReady(resource: Any, model: Any, target: Target<Any>?, dataSource: DataSource, isFirstResource: Boolean): Boolean =
        false

    private companion object {
        private const val TAG = "GlideLoad"
    }
}
