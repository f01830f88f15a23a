// Stand-in for the widget library's search entry view: the search bar used as an entry.
package com.garberex.appcompat.searchview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

open class COUISearchViewAnimate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUISearchBar(context, attrs, defStyleAttr) {

    /** The inner search view; its text field is the bar's own field. */
    inner class SearchView {
        val searchAutoComplete: EditText
            get() = searchEditText
    }

    val searchView: SearchView = SearchView()

    init {
        // An entry reads a search hint and has no Cancel.
        functionalButton.visibility = GONE
        searchEditText.setHint(android.R.string.search_go)
    }

    /** Used as an entry (its field takes no focus), the bar takes the tap, not the field. */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = !searchEditText.isFocusable || super.onInterceptTouchEvent(ev)
}
