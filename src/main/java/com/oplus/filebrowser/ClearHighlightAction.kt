/*
 * Wraps a fragment as a no-argument callback; invoking it hands that fragment to
 * FileBrowserFragment.resetSelectionOf.
 */
package com.oplus.filebrowser

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to the fragment's clearHighlight()
internal class ClearHighlightAction(receiver: FileBrowserFragment) : FunctionReferenceImpl(
    0, receiver, FileBrowserFragment::class.java, "clearHighlight", "clearHighlight()V", 0
), () -> Unit {

    fun invokeClearHighlight() {

        // The receiver is the fragment given to the constructor, so this cast holds.
        FileBrowserFragment.resetSelectionOf(receiver as FileBrowserFragment)
    }

    override fun invoke() {
        invokeClearHighlight()
    }
}
