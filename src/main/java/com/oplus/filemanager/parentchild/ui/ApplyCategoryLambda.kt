/*
 * Forwards the pair's second value and the privacy flag to the side adapter, if it exists.
 */
package com.oplus.filemanager.parentchild.ui

internal fun MainParentFragment.applyCategoryLambda(it: Pair<Int, Long>, isPrivacySet: Boolean) {
    sideAdapter?.updateBrowserState(it.second, isPrivacySet)
}
