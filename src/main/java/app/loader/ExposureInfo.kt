package app.loader

import android.view.View

/**
 * Click callback of the picker lists: the row's view, its position and the click type that the
 * touch helpers work out from where the row was touched.
 */
interface ExposureInfo {
    fun onItemClick(view: View, position: Int, clickType: Int)
}
