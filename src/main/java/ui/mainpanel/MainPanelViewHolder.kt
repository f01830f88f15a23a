/*
 * Holds one main-panel row and leaves its setup to the caller: bindData logs, then runs the given
 * callback on the row's view.
 */
package ui.mainpanel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.Logger2

internal class MainPanelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(onItemInitViewCallback: (itemView: View) -> Unit) {
        Logger2.debugWithTag(TAG, "bindData")
        this.itemView.run { onItemInitViewCallback(this) }
    }

    companion object {
        private const val TAG = "MainPanelViewHolder"
    }
}
