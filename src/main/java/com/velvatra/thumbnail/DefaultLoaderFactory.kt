/*
 * Function0 that returns whatever WpsDocThumbnailDelegate.loadFactory gives, typed only as Any?.
 */
package com.velvatra.thumbnail

/**
 * 通过WpsDocThumbnailDelegate.loadFactory加载WPS工厂
 */
object DefaultLoaderFactory : Function0<Any?> {
    override fun invoke(): Any? {
        return WpsDocThumbnailDelegate.loadFactory()
    }
}
