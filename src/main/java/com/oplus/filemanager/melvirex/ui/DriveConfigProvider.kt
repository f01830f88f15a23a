/*
 * Supplies a grid item decoration built with the value 3 through one shared instance, and builds a
 * new decoration on every invoke call.
 */
package com.oplus.filemanager.melvirex.ui

import app.base.BaseItemDecoration
import app.grid.GridConfig

/**
 * Provides the FileDriveFragment's item decoration.
 */
class DriveConfigProvider : Function0<BaseItemDecoration> {
    override fun invoke(): BaseItemDecoration = GridConfig.create(3)

    companion object {
        val instance = DriveConfigProvider()
    }
}
