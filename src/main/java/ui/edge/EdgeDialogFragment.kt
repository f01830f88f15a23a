/*
 * A dialog fragment built on f_2 that logs onViewCreated and keeps the view passed to it in
 * contentView.
 */
package ui.edge

import android.os.Bundle
import android.view.View
import com.garberex.appcompat.panel.f_2
import com.velvatra.common.utils.FileLogger

open class EdgeDialogFragment : f_2() {
    private var contentView: View? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FileLogger.debugWithTag(TAG, "onViewCreated")
        contentView = view
    }


    companion object {
        private const val TAG = "EdgeDialogFragment"
    }

}
