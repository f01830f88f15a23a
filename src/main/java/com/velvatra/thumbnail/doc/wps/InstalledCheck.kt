/*
 * Callable that runs the loader's isVersionNameAbove check against one fixed package name.
 */
package com.velvatra.thumbnail.doc.wps

import app.thumbnail.wps.WpsThumbnailLoader

// 按包名检查
class InstalledCheck(private val loader: WpsThumbnailLoader) :
    Function0<Boolean> {
    override fun invoke() = loader.isVersionNameAbove("cn.norvavio.moffice.lite")
}
