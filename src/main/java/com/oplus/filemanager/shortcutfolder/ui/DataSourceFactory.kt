/*
 * Builds a new item decoration from GridConfig, always with argument 3, on each call; the
 * companion holds one shared factory.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.base.BaseItemDecoration
import app.grid.GridConfig

class DataSourceFactory : Function0<BaseItemDecoration> {
    override fun invoke(): BaseItemDecoration =
        GridConfig.createItemDecoration(3)

    companion object {
        val instance: DataSourceFactory = DataSourceFactory()
    }
}
