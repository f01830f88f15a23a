/*
 * True only if WPS thumbnails are enabled and the loader supports them; when disabled, this check
 * leaves the lazy loader uncreated.
 */
package com.velvatra.thumbnail

/**
 * 检测是否支持
 */
internal class WpsSupportCheck(private val owner: WpsThumbnailLoaderFactory) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return ThumbnailManager.WpsDocConfigs.enableThumbnail &&
                owner.loaderLazy.value.isSupported()
    }
}
