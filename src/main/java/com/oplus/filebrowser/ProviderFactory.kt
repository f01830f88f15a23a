/*
 * Singleton factory that builds a new item decoration from GridConfig, with argument 3, on every
 * call.
 */
package com.oplus.filebrowser

import app.base.BaseItemDecoration
import app.grid.GridConfig

internal object ProviderFactory : () -> BaseItemDecoration {

    override fun invoke(): BaseItemDecoration {

        return GridConfig.createItemDecoration(
            3
        )
    }
}
