/*
 * RecyclerView holder for ad rows whose bindLayout ignores the layout it receives.
 */
package ads

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView

class AdViewHolder(
    itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindLayout(layout: RelativeLayout) {
    }
}
