/*
 * Supplies a grid item decoration built by GridConfig with the value 2 each time it is invoked.
 */
package com.oplus.filemanager.category.album.ui

import app.base.BaseItemDecoration
import app.grid.GridConfig

object DefaultProviderLambda : () -> BaseItemDecoration {
    override fun invoke(): BaseItemDecoration =
        GridConfig.createItemDecoration(2)
}
