/*
 * A preference row that shows a single checkbox and reports clicks to a listener instead of
 * storing them. The row is not persisted, so the caller owns the state in checked and must pass it
 * in before each bind.
 */
package com.oplus.openanyfile.superpreview.preference

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import com.garberex.appcompat.preference.COUIPreference
import java.util.function.Consumer
import androidx.preference.PreferenceViewHolder
import com.oplus.filemanager.R.id as Ids
import com.oplus.filemanager.R.layout as Layouts

class NoTipsPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    var checkBox: CheckBox? = null

    var checkedChangeListener: Consumer<Boolean>? = null

    var checked = false

    init {
        // The layout must contain a CheckBox with id item_radio, or the cast in onBindViewHolder
        // throws.
        setLayoutResource(Layouts.no_tips_preference)
        setKey("no_tips")
        setPersistent(false)
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        checkBox = holder.findViewById(Ids.item_radio) as CheckBox
        checkBox?.apply {
            this.isChecked = checked
            // The click only reports to the listener and never changes checked. Checked false
            // reports true, and the box shows the new state only after the caller updates checked
            // and the row is rebound.
            setOnClickListener(this@NoTipsPreference::onCheckBoxClicked)
        }
    }

    private fun onCheckBoxClicked(v: View) {
        checkedChangeListener?.accept(!checked)
    }

    companion object
}
