/*
 * Builds a new item decoration through GridConfig with the argument 3 on every call.
 */
package com.oplus.filemanager.category.remotedevice

import app.grid.GridConfig
import app.base.BaseItemDecoration

object ConfigProvider : () -> BaseItemDecoration {
    override fun invoke(): BaseItemDecoration = GridConfig.createItemDecoration(3)
}
