/*
 * Supplies a lambda that creates a new StorageLayoutCompatHelper each time it is called.
 */
package com.oplus.filemanager.picker.category

import com.oplus.filemanager.main.ui.category.StorageLayoutCompatHelper

internal val CategoryFactory = { StorageLayoutCompatHelper() }
