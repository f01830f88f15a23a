/*
 * While the view lifecycle is at least minActiveState, runs the UI-state collection, cancelling it
 * below that state and restarting it on each return.
 */
package com.oplus.filemanager.picker.category

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class UiStateLifecycleBlock(
    private val viewFragment: Fragment,
    private val minActiveState: Lifecycle.State,
    private val pickerFragment: PickerCategoryFragment,
) {
    suspend operator fun invoke() = viewFragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
        UiStateObserverBlock(pickerFragment).invoke()
    }
}
