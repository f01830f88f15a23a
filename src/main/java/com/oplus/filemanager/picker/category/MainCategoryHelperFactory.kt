/*
 * Supplies a lambda that builds a new MainCategoryHelper each time it is called.
 */
package com.oplus.filemanager.picker.category

import com.oplus.filemanager.main.ui.category.MainCategoryHelper

internal val MainCategoryHelperFactory = { MainCategoryHelper() }
