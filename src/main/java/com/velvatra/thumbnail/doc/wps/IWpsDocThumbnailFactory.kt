package com.velvatra.thumbnail.doc.wps

import android.content.Context
import com.velvatra.thumbnail.doc.IDocThumbnailLoader

/** Creates the WPS document thumbnail loader. */
interface IWpsDocThumbnailFactory {
    fun createWpsThumbnailLoader(context: Context, logger: IWpsThumbnailLogger): IDocThumbnailLoader
}
