/*
 * Builds a new NavBarStyler each time it is called; used as a lazy initializer.
 */
package com.oplus.filemanager.melvirex.ui

import com.velvatra.common.utils.NavBarStyler

internal object FileHelperProvider : () -> NavBarStyler {
    override fun invoke(): NavBarStyler {
        return NavBarStyler()
    }
}
