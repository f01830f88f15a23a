/*
 * Each call builds a new DocThumbnailLoader from the owner's context and two YoZoDocConfigs
 * values, read at call time.
 */
package com.velvatra.thumbnail

/**
 * yozo loader factory
 */
internal class DocLoaderFactory(private val owner: YozoThumbnailLoaderFactory) :
        Function0<DocThumbnailLoader> {
    override fun invoke(): DocThumbnailLoader {
        return DocThumbnailLoader(
            owner.context,
            ThumbnailManager.YoZoDocConfigs.minIdleThumbnailService,
            ThumbnailManager.YoZoDocConfigs.occupyThumbServices
        )
    }
}
