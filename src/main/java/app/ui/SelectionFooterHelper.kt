/*
 * Records whether the last item of a data list has view type 104 and, if so, its index.
 */
package app.ui

import app.base.BaseFileBean
import com.velvatra.common.base.BaseSelectionRecycleAdapter

class SelectionFooterHelper(private val adapter: BaseSelectionRecycleAdapter) {
    var footerIndex = -1
        private set
    var footerShown = false
        private set

    fun updateFooter(data: List<BaseFileBean>) {
        // An empty list yields a null type and clears footerShown.
        val viewType = data.takeIf { it.isNotEmpty() }?.last()?.fileWrapperViewType
        if (viewType == 104) {
            footerIndex = data.size - 1
            footerShown = true
        } else {
            // footerIndex keeps its earlier value here, so read it only while footerShown is true.
            footerShown = false
        }
    }
}
