/*
 * Supplies a new MainCategoryHelper on each call, for use wherever a no-argument factory function
 * is expected.
 */
package com.oplus.filemanager.parentchild.ui

import com.oplus.filemanager.main.ui.category.MainCategoryHelper

internal object CategoryHelperFactory : Function0<MainCategoryHelper> {
    override fun invoke(): MainCategoryHelper {
        return MainCategoryHelper()
    }
}
