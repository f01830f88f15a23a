/*
 * A preference whose bound layout holds a spacer view; the spacer's height is a 32dp base plus a
 * bottom padding that callers set. setPlaceHolderPaddingBottom only stores the value, and
 * updatePaddingBottom applies it to the view captured at the last bind. onBindViewHolder captures
 * the view and applies the value again, so a stored value also takes effect on the next bind.
 */
package com.velvatra.setting.ui.privacy.personal

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.preference.COUIPreference
import com.velvatra.common.DimenResources
import com.velvatra.common.utils.FileLogger

import app.ui.resources.ViewIds

class PlaceHolderPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
): COUIPreference(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * The spacer found at bind time; until the first bind it is null and updatePaddingBottom does
     * nothing.
     */
    private var placeHolderEmptyView: View? = null
    /**
     * Base height in pixels as a float, for example 96f for 32dp at density 3.
     */
    private var placeHolderHeight = context.resources.getDimension(DimenResources.dimen_32dp)
    private var placeHolderPaddingBottom: Int = 0

    fun setPlaceHolderPaddingBottom(paddingBottom: Int){
        this.placeHolderPaddingBottom = paddingBottom
    }

    fun updatePaddingBottom(){
        FileLogger.debugWithTag(
            TAG,
            "updatePaddingBottom placeHolderEmptyView is null ${placeHolderEmptyView == null} $placeHolderPaddingBottom"
        )
        placeHolderEmptyView?.let {view ->
            val layoutParams = view.layoutParams
            layoutParams?.let {
                // The height is base plus padding, truncated to an int: 96f + 40 gives 136 px;
                // nothing changes when the view has no layout params yet.
                layoutParams.height = (placeHolderHeight + placeHolderPaddingBottom).toInt()
                placeHolderEmptyView?.layoutParams = layoutParams
            }

        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        placeHolderEmptyView = holder.findViewById(ViewIds.place_holder_empty_view)
        updatePaddingBottom()
    }

    companion object {
        private const val TAG = "EmptyPreference"
    }

}
