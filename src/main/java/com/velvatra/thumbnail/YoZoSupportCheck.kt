/*
 * True only if YoZo thumbnails are enabled and the loader supports them; enableThumbnail is
 * checked first, so the lazy loader is read only when enabled.
 */
package com.velvatra.thumbnail

/**
 * 检测是否支持
 */
internal class YoZoSupportCheck(private val owner: YozoThumbnailLoaderFactory) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return ThumbnailManager.YoZoDocConfigs.enableThumbnail &&
                owner.loaderLazy.value.isSupported()
    }
}
