// Stand-in for the widget library's user-statement dialog under the name the code calls: a
// bottom-sheet panel showing a logo, app name, title, statement, protocol text and two buttons
// (agree at the bottom, exit below it).
package com.garberex.appcompat.statement

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIPanelContentLayout
import com.garberex.appcompat.panel.e_2 as PanelDialog

open class a_2(context: Context?) : PanelDialog(context!!) {

    /** Told which button was pressed. */
    interface e_2 {
        /** The exit button. */
        fun a()

        /** The bottom (agree) button. */
        fun b()
    }

    private val logoView = ImageView(context).apply { visibility = View.GONE }
    private val appNameView = TextView(context).apply { visibility = View.GONE; gravity = Gravity.CENTER }
    private val titleView = TextView(context).apply { gravity = Gravity.CENTER; textSize = 20f }
    private val statementView = TextView(context).apply { movementMethod = LinkMovementMethod.getInstance() }
    private val protocolView = TextView(context).apply { movementMethod = LinkMovementMethod.getInstance() }
    private val bottomButton = COUIButton(context!!)
    private val exitButton = TextView(context).apply { gravity = Gravity.CENTER }
    private var buttonListener: e_2? = null

    init {
        val pad = (24 * context!!.resources.displayMetrics.density).toInt()
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, 0, pad, pad)
            addView(logoView, LinearLayout.LayoutParams(pad * 2, pad * 2).apply { gravity = Gravity.CENTER_HORIZONTAL })
            addView(appNameView)
            addView(titleView)
            addView(ScrollView(context).apply {
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(statementView)
                    addView(protocolView)
                })
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bottomButton)
            addView(exitButton)
        }
        val panel = COUIPanelContentLayout(context)
        panel.contentContainer.addView(column)
        setContentView(panel)
        bottomButton.setOnClickListener { buttonListener?.b() }
        exitButton.setOnClickListener { buttonListener?.a() }
    }

    /** Sets the logo. */
    fun T4(drawable: Drawable?) {
        logoView.setImageDrawable(drawable)
        logoView.visibility = if (drawable != null) View.VISIBLE else View.GONE
    }

    /** Sets the app name under the logo. */
    fun Q4(name: CharSequence?) {
        appNameView.text = name
        appNameView.visibility = if (name.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Sets the title from a string resource. */
    fun X4(titleRes: Int) {
        titleView.setText(titleRes)
    }

    /** Sets the title. */
    fun Y4(title: CharSequence?) {
        titleView.text = title
    }

    /** Sets the statement text. */
    fun W4(statement: CharSequence?) {
        statementView.text = statement
    }

    /** Sets the protocol text under the statement. */
    fun V4(protocol: CharSequence?) {
        protocolView.text = protocol
    }

    /** Sets the bottom (agree) button's text. */
    fun R4(text: CharSequence?) {
        bottomButton.text = text
    }

    /** Sets the exit button's text. */
    fun S4(text: CharSequence?) {
        exitButton.text = text
    }

    /** Sets the listener told which button was pressed. */
    fun U4(listener: e_2?) {
        buttonListener = listener
    }

    /** The listener told which button was pressed. */
    fun t4(): e_2? = buttonListener
}
