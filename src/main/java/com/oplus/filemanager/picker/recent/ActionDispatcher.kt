/*
 * A function over a file bean that hands the bean to the recent fragment's adapter, and does
 * nothing while that adapter is null.
 */
package com.oplus.filemanager.picker.recent

import app.base.BaseFileBean

class ActionDispatcher(
    private val fragment: PickerRecentFragment
) : (BaseFileBean) -> Unit {
    override fun invoke(bean: BaseFileBean) {
        dispatchAction(bean)
    }

    private fun dispatchAction(bean: BaseFileBean) {
        val recentAdapter = fragment.recentAdapter
        recentAdapter?.setBean(bean)
    }
}
