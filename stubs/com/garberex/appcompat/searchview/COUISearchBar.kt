// Stand-in for the widget library's search bar: a row with a back button, the search field, a
// clear button and a text button, which can take the place of a toolbar's content.
package com.garberex.appcompat.searchview

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

open class COUISearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val navigationView: ImageView = ImageView(context).apply { visibility = View.GONE }
    val searchEditText: EditText = EditText(context).apply { isSingleLine = true }
    val quickDeleteButton: ImageView = ImageView(context).apply {
        visibility = View.GONE
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
    }
    val functionalButton: TextView = TextView(context).apply { setText(android.R.string.cancel) }

    var searchAnimateType = 0
        private set
    var inputMethodAnimationEnabled = true
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(navigationView)
        addView(searchEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(quickDeleteButton)
        addView(functionalButton)
        quickDeleteButton.setOnClickListener { searchEditText.setText("") }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                quickDeleteButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    /** Focuses the field and shows (or hides) the keyboard. */
    fun openSoftInput(open: Boolean) {
        val imm = context.getSystemService(InputMethodManager::class.java)
        if (open) {
            searchEditText.requestFocus()
            imm?.showSoftInput(searchEditText, 0)
        } else {
            imm?.hideSoftInputFromWindow(searchEditText.windowToken, 0)
        }
    }

    fun setInputMethodAnimationEnabled(enabled: Boolean) {
        inputMethodAnimationEnabled = enabled
    }

    fun setSearchAnimateType(type: Int) {
        searchAnimateType = type
    }

    fun setNavigationViewDrawable(drawable: Drawable?) {
        navigationView.setImageDrawable(drawable)
        navigationView.visibility = if (drawable != null) View.VISIBLE else View.GONE
    }

    /**
     * Shown in a toolbar (its width set to match the parent) the bar takes the whole width it is
     * offered, also where a toolbar's menu view offers it at most so much: there a row wraps its content.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (layoutParams?.width == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY)
        } else widthMeasureSpec
        super.onMeasure(width, heightMeasureSpec)
    }

    /** Shows the bar at its full width, as a toolbar's content. */
    fun showInToolBar() {
        visibility = View.VISIBLE
        layoutParams = (layoutParams ?: Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)).apply {
            width = LayoutParams.MATCH_PARENT
        }
    }

    /** Takes the bar out of the toolbar's content again. */
    fun hideInToolBar() {
        visibility = View.GONE
    }

    /** Places the bar over [toolbar] at [gravity], standing for the menu item [menuItem]. */
    fun setAtBehindToolBar(toolbar: Toolbar?, gravity: Int, menuItem: MenuItem?) {
        toolbar ?: return
        if (parent == null) {
            toolbar.addView(this, Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity))
        }
    }
}
