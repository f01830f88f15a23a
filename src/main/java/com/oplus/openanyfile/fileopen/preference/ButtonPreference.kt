/*
 * Renders a list row with an icon, a title, an optional summary and at most one action button,
 * install or open, for a file path. The caller stores state through bind, and onBindViewHolder
 * then copies that state into the layout's views and wires both buttons. Open passes the path to
 * the registered Consumer. Install sends the path to the app market helper, and notifies the
 * detail page helper only when the context is a FileOpenModeDetailActivity.
 */
package com.oplus.openanyfile.fileopen.preference

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.openanyfile.fileopen.ui.FileOpenModeDetailActivity
import java.util.function.Consumer
import androidx.preference.PreferenceViewHolder
import res.R
import util.AppMarketHelper
import util.DetailPageHelper

class ButtonPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    private var title: String = ""
    private var icon: Drawable? = null
    private var filePath: String = ""
    private var summaryVisible = true
    /**
     * 0 hides both buttons, 1 shows only open, and 2 shows only install; any other value leaves
     * visibility unchanged.
     */
    private var buttonState = 0
    private var clickListener: Consumer<String>? = null

    init {
        setLayoutResource(R.layout.button_preference)
    }

    /**
     * Changes take effect at the next onBindViewHolder; a null title or path is stored as an empty
     * string.
     */
    fun bind(
        title: String?,
        icon: Drawable?,
        filePath: String?,
        summaryVisible: Boolean = true,
        buttonState: Int = 0,
    ) {
        this.title = title ?: ""
        this.icon = icon
        this.filePath = filePath ?: ""
        // The path doubles as the preference key, so rows with equal paths share one key.
        setKey(this.filePath)
        this.summaryVisible = summaryVisible
        this.buttonState = buttonState
    }

    private var installButton: TextView? = null
    private var openButton: TextView? = null

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val iconView = holder.findViewById(R.id.item_icon) as ImageView
        val titleView = holder.findViewById(R.id.item_title) as TextView
        val summaryView = holder.findViewById(R.id.item_summary) as TextView
        installButton = holder.findViewById(R.id.item_install_btn) as TextView
        openButton = holder.findViewById(R.id.item_open_btn) as TextView

        titleView.text = title
        (iconView.parent as? ViewGroup)?.apply {
            // Clears the click handler and background of the icon's container, so the container
            // gives no click feedback of its own.
            setOnClickListener(null)
            background = null
        }
        // A null icon leaves whatever drawable the view already holds.
        icon?.let { iconView.setImageDrawable(it) }
        summaryView.visibility = if (summaryVisible) View.VISIBLE else View.GONE
        installButton?.setOnClickListener(::onInstallClick)
        openButton?.setOnClickListener(::onOpenClick)
        updateButtons()
    }

    private fun onOpenClick(view: View) {
        clickListener?.accept(filePath)
    }

    private fun onInstallClick(view: View) {
        AppMarketHelper.jumpToMarket(context, filePath)
        if (context is FileOpenModeDetailActivity) {
            DetailPageHelper.onInstallClicked()
        }
    }

    /**
     * Before the first bind both button fields are null, so this call then has no effect.
     */
    fun updateButtons() {
        when (buttonState) {
            0 -> {
                installButton?.visibility = View.GONE
                openButton?.visibility = View.GONE
            }
            1 -> {
                installButton?.visibility = View.GONE
                openButton?.visibility = View.VISIBLE
            }
            2 -> {
                installButton?.visibility = View.VISIBLE
                openButton?.visibility = View.GONE
            }
        }
    }
}
