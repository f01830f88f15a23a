package com.velvatra.fileoperate

import androidx.lifecycle.Lifecycle
import com.velvatra.common.controller.MoreItemController

/**
 * Creates a new MoreItemController bound to the stored lifecycle on every invoke.
 */
class MoreItemFactory(private val lifecycle: Lifecycle) : () -> MoreItemController {
    override fun invoke() = MoreItemController(lifecycle)
}
