/*
 * Shows an ad slot inside the album set list. bindFile leaves the row untouched, and setAdView
 * moves a supplied ad layout into the top container, but only while that container is empty.
 */
package albumset.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.velvatra.common.IdResources
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.MediaItem

class AdViewHolder constructor(convertView: View) : BaseAlbumSetViewHolder(convertView) {

    var adContainer: LinearLayout? = null
        private set

    init {
        // Stays null if the item view has no view with this ID; every later use goes through safe
        // calls.
        adContainer = itemView.findViewById(IdResources.ad_container_top)
    }

    override fun bindFile(context: Context, file: MediaItem, threadManager: ThreadManager) {
    }

    /**
     * The first ad attached stays in place: once the container has a child, later calls return at
     * once. An Android view can have only one parent, so the ad's current parent is cleared before
     * it is added here.
     */
    fun setAdView(adLayoutRelativeLayout: RelativeLayout?) {
        val hadAdv = adContainer?.childCount
        if (hadAdv != null) {
            if (hadAdv > 0) {
                return
            }
        }
        if (adLayoutRelativeLayout == null) {
            return
        }

        val parent: ViewParent? = adLayoutRelativeLayout.getParent()
        if (null != parent) {
            (parent as ViewGroup).removeAllViews()
        }
        adContainer?.removeAllViews()
        adContainer?.addView(adLayoutRelativeLayout)
    }
}
