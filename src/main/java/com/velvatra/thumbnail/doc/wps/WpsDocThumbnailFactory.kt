/*
 * Factory behind IWpsDocThumbnailFactory that builds a document loader from a context and a
 * logger. It is kept by @Keep.
 */
package com.velvatra.thumbnail.doc.wps

import android.content.Context
import androidx.annotation.Keep
import app.thumbnail.wps.WpsThumbnailLoader
import com.velvatra.thumbnail.doc.IDocThumbnailLoader

@Keep
class WpsDocThumbnailFactory : IWpsDocThumbnailFactory {
    override fun createWpsThumbnailLoader(
        context: Context,
        logger: IWpsThumbnailLogger
    ): IDocThumbnailLoader {
        // Each call creates a new WpsThumbnailLoader, and nothing is cached here.
        return WpsThumbnailLoader(context, logger)
    }
}
