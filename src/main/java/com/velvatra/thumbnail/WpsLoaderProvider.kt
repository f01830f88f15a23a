/*
 * Builds the WPS loader from the lazily created factory, falling back to
 * UnsupportedDocThumbnailLoader when there is no factory.
 */
package com.velvatra.thumbnail

import com.velvatra.thumbnail.doc.IDocThumbnailLoader
import com.velvatra.thumbnail.doc.wps.IWpsDocThumbnailFactory

import app.thumbnail.fetch.ThumbnailLogAdapter
import app.thumbnail.fetch.UnsupportedDocThumbnailLoader

/**
 * 创建WPS loader，无工厂时返回不支持的loader
 */
internal class WpsLoaderProvider(private val owner: WpsThumbnailLoaderFactory) :
        Function0<IDocThumbnailLoader> {
    override fun invoke(): IDocThumbnailLoader {
        // The first read of lazyFactory.value initializes it; a non-null value of another type
        // makes the cast throw ClassCastException.
        return (WpsDocThumbnailDelegate.lazyFactory.value as IWpsDocThumbnailFactory?)?.createWpsThumbnailLoader(owner.context, ThumbnailLogAdapter) ?: UnsupportedDocThumbnailLoader()
    }
}
