/*
 * Builds MainRecentViewModel from the scan paths, preference key and scan mode given to the
 * constructor; any other requested class throws IllegalArgumentException.
 */
package com.oplus.filemanager.picker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.oplus.filemanager.recent.ui.MainRecentViewModel

class MainRecentViewModelFactory(
    private val scanPaths: Array<String>?,
    private var scanModeSPKey: String,
    private var scanMode: Int
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MainRecentViewModel::class.java)) {
            // The cast holds because modelClass was just shown to be assignable from
            // MainRecentViewModel.
            @Suppress("UNCHECKED_CAST")
            return MainRecentViewModel(scanPaths, scanModeSPKey, scanMode) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
