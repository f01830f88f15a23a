/*
 * Runs SaveClassItemsCoroutine for the given items on Dispatchers.IO, which keeps the preference
 * writes off the caller's thread.
 */
package com.oplus.filemanager.picker.category

import filemanager.category.CategoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadClassItemsCoroutine(private val items: List<CategoryItem>) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        SaveClassItemsCoroutine(items).invoke()
    }
}
