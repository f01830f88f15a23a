/*
 * Callable that is true only when client storage is ready and wpsHelper's value is true.
 */
package com.velvatra.thumbnail.doc.wps

import app.thumbnail.wps.WpsThumbnailLoader

//两项条件均满足时才可用
class SupportedCheck(private val loader: WpsThumbnailLoader) :
    Function0<Boolean> {
    /**
     * && short-circuits, so wpsHelper.value is read only once storage is ready.
     */
    override fun invoke() = loader.getWpsClient().isStorageReady() && loader.wpsHelper.value
}
