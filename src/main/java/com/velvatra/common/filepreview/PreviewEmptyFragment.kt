/*
 * Shows an empty-state layout whose description text and container can each be shown or hidden.
 * The setters store the wanted state in flags and apply it to the views if they exist.
 * onCreateView applies both flags again after inflation, so calls made before the view is created
 * still take effect. Hidden views are set to INVISIBLE, so they keep their layout space.
 */
package com.velvatra.common.filepreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velvatra.common.IdResources
import com.velvatra.common.LayoutResources
import com.velvatra.common.utils.FileLogger

class PreviewEmptyFragment : Fragment() {

    private var descriptionView: TextView? = null
    private var emptyView: View? = null
    private var descriptionVisible = true
    private var emptyHidden = false

    private fun applyEmptyVisibility() {
        emptyView?.visibility = if (emptyHidden) View.INVISIBLE else View.VISIBLE
    }

    private fun applyDescriptionVisibility() {
        if (descriptionVisible) {
            descriptionView?.visibility = View.VISIBLE
        } else {
            descriptionView?.visibility = View.INVISIBLE
        }
    }

    fun setEmptyHidden(hidden: Boolean) {
        emptyHidden = hidden
        applyEmptyVisibility()
    }

    companion object EmptyFragmentCompanion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        try {
            val inflate = inflater.inflate(
                LayoutResources.preview_empty_layout,
                container, false
            )
            descriptionView = inflate.findViewById(IdResources.empty_des_tv)
            emptyView = inflate.findViewById(IdResources.empty_view_layout)
            applyDescriptionVisibility()
            applyEmptyVisibility()
            return inflate
        } catch (e: Throwable) {
            FileLogger.errorWithTag(
                "PreviewEmptyFragment",
                "onCreateView ${e.message}",
            )
            return null
        }
    }

    /**
     * Showing or hiding the description also makes the empty container visible again.
     */
    fun showDescription(show: Boolean) {
        setEmptyHidden(false)
        descriptionVisible = show
        applyDescriptionVisibility()
    }
}
