package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.progressbar.COUICompProgressIndicator
import com.oplus.filemanager.R

/**
 * The views of the pull-to-refresh header layout (pull_refresh_header_default).
 */
class RefreshHeaderBinding private constructor(
    val root: View,
    val indicator: COUICompProgressIndicator,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RefreshHeaderBinding {
            val root = inflater.inflate(R.layout.pull_refresh_header_default, parent, attachToParent)
            return RefreshHeaderBinding(root, root.findViewById(R.id.indicator))
        }
    }
}
