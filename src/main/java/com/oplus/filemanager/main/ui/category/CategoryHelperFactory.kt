/*
 * Acts as a no-argument function that builds a new MainCategoryHelper on every call.
 */
package com.oplus.filemanager.main.ui.category

object CategoryHelperFactory: () -> MainCategoryHelper {
    override fun invoke(): MainCategoryHelper {
        return MainCategoryHelper()
    }
}
