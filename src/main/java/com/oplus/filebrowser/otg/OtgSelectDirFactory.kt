/*
 * Supplies a fresh item decoration from GridConfig.createItemDecoration(3) on each call.
 */
package com.oplus.filebrowser.otg

import app.base.BaseItemDecoration
import app.grid.GridConfig

internal val OtgSelectDirFactory: () -> BaseItemDecoration
    get() {
        return { GridConfig.createItemDecoration(3) }
    }
