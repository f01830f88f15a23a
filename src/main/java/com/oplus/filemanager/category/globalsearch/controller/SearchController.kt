/*
 * Wires the search bar held in a toolbar menu item's action view, passing its text changes and IME
 * search actions to a SearchActionListener. showSearchView must run first: it finds and configures
 * the COUISearchBar once and stores it, and every other method does nothing while no bar is
 * stored. setHeaderVisible switches the bar in and out of the toolbar, tracked by inToolbar, and
 * consumes any focus request set by markFocusPending by briefly disabling the bar. The controller
 * observes the given lifecycle and, on destroy, cancels its delayed runnable and drops the bar and
 * listener.
 */
package com.oplus.filemanager.category.globalsearch.controller

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import app.compat2.FeatureCompat
import com.garberex.appcompat.searchview.COUISearchBar
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.R.drawable as NavigationDrawables
import dmp.DmpSearchApi as DfmLoaderProvider
import dmp.DmpSearchApi
import org.koin.core.component.inject
import com.oplus.filemanager.R.id as SearchViewIds
import com.oplus.filemanager.R.dimen as ToolbarDimens

class SearchController(lifecycle: Lifecycle) : BaseLifeController {
    private var searchBar: COUISearchBar? = null
    /**
     * One instance acts as both the TextWatcher and the editor-action listener, attached once
     * during setup in showSearchView.
     */
    private val textListener = SearchTextListener()

    /**
     * Held so onDestroy can cancel the delayed re-enable posted by setHeaderVisible.
     */
    private var focusRunnable: Runnable? = null
    /**
     * Set by markFocusPending and reset by the next setHeaderVisible(true).
     */
    private var pendingFocus = false
    /**
     * True after showSearchInToolbar runs until the next hide, so repeated visible calls don't
     * show the bar in the toolbar again.
     */
    private var inToolbar = false

    private var listener: SearchActionListener? = null

    /**
     * Registering here makes onDestroy run with the owner's lifecycle without the caller
     * unregistering anything.
     */
    init {
        lifecycle.addObserver(this)
    }

    fun clearSearchFocus() {
        searchBar?.clearFocus()
    }

    /**
     * Clearing focus before enabling means the bar comes back enabled but unfocused.
     */
    private fun setSearchBarEnabled(enable: Boolean) {
        if (enable) {
            clearSearchFocus()
        }
        searchBar?.isEnabled = enable
    }

    fun getSearchText(): CharSequence? {
        return searchBar?.searchEditText?.text
    }

    fun getSearchEditText(): EditText? {
        return searchBar?.searchEditText
    }

    fun closeSoftInput() {
        searchBar?.openSoftInput(false)
    }

    fun setInputTextLengthFilter(inputText: EditText) {
        // The limit is 50 characters only when flag C is off, DmpSearchApi resolves and
        // isShouldLoadDMP returns true; every other path, including a failed injection, which is
        // logged rather than thrown, gives 500.
        val maxLength = if (FeatureCompat.isFlagCEnabled()) {
            runCatching {
                LazyResolver.inject<DfmLoaderProvider>().value
            }.onFailure {
                FileLogger.e("Injector", "inject has error:${it.message}")
            }.getOrNull()
            500
        } else {
            val searchApi = runCatching {
                LazyResolver.inject<DmpSearchApi>().value
            }.onFailure {
                FileLogger.e("Injector", "inject has error:${it.message}")
            }.getOrNull()
            if (searchApi != null && searchApi.isShouldLoadDMP()) 50 else 500
        }
        val filter: InputFilter = InputFilter.LengthFilter(maxLength)
        // Existing filters are kept and the length filter is appended; e.g. a field with one
        // filter gets an array of two, the LengthFilter last. Each call adds another LengthFilter.
        val old = inputText.filters
        val oldLength = old?.size ?: 0
        val newFilters = arrayOfNulls<InputFilter>(oldLength + 1)
        System.arraycopy(old, 0, newFilters, 0, oldLength)
        newFilters[oldLength] = filter
        inputText.filters = newFilters
    }

    fun showSearchView(
        activity: Activity,
        toolbar: COUIToolbar,
        searchId: Int,
        searchListener: SearchActionListener,
        showBackArrow: Boolean = false,
        softAnimation: Boolean = true
    ) {
        FileLogger.d("SearchController", "showAnimateSearchView")
        // Replaced on every call, even when the bar is already set up, so the latest listener gets
        // the callbacks.
        listener = searchListener
        // Setup runs only the first time; later calls reuse the stored bar and just show it and
        // refresh.
        if (searchBar == null) {
            val item = toolbar.menu?.findItem(searchId)
            val actionView = item?.actionView

            (actionView as? COUISearchBar)?.let { searchBar ->

                if (showBackArrow) {
                    setupNavigationArrow(activity, searchBar)
                }

                searchBar.setInputMethodAnimationEnabled(softAnimation)
                searchBar.showInToolBar()
                searchBar.setAtBehindToolBar(toolbar, Gravity.TOP, item)

                searchBar.searchEditText.setHint(FileManagerStringIds.search_hide_text)
                // The button only reports onClose; closing is left to the listener.
                searchBar.functionalButton.setOnClickListener {
                    listener?.onClose()
                }
                searchBar.setPaddingRelative(
                    searchBar.context.resources.getDimensionPixelOffset(ToolbarDimens.coui_search_view_padding_start_in_toolbar),
                    0,
                    searchBar.context.resources.getDimensionPixelOffset(ToolbarDimens.coui_search_view_padding_end_in_toolbar),
                    0
                )

                searchBar.searchEditText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    searchBar.resources.getDimensionPixelSize(DimenResources.font_size_14).toFloat()
                )

                searchBar.searchEditText?.addTextChangedListener(textListener)
                searchBar.searchEditText?.setOnEditorActionListener(textListener)
                setInputTextLengthFilter(searchBar.searchEditText)

                searchBar.findViewById<ImageView?>(SearchViewIds.animated_search_icon)
                    ?.apply {
                        isClickable = false
                        isEnabled = false
                    }
                // Stored last, so the field is set only once the bar is fully configured.
                this@SearchController.searchBar = searchBar
            }
        }

        if (searchBar != null) {
            FileLogger.d("SearchController", "showAnimateSearchView: toolHeight=${toolbar.height}")
            // The bar is shown before onRefresh, so the listener refreshes against a visible bar.
            setHeaderVisible(true)
            listener?.onRefresh()
        }
    }

    private fun setupNavigationArrow(
        activity: Activity,
        searchBar: COUISearchBar
    ) {
        FileLogger.d("SearchController", "setSearchAnimateType ${this.searchBar}")
        searchBar.setSearchAnimateType(1)
        val backIcon = ContextCompat.getDrawable(activity, NavigationDrawables.coui_back_arrow)
        searchBar.setNavigationViewDrawable(backIcon)
        // The back arrow finishes the activity directly rather than going through the listener.
        searchBar.navigationView?.setOnClickListener {
            activity.finish()
        }
    }

    fun showSoftInput() {
        searchBar?.openSoftInput(true)
    }

    /** Collapses the field's selection, which closes its copy/paste popup. */
    fun dismissPopup() {
        searchBar?.searchEditText?.let { it.setSelection(it.text?.length ?: 0) }
    }

    fun markFocusPending() {
        pendingFocus = true
    }

    companion object {
        private const val TAG = "SearchController"
    }

    override fun onDestroy() {
        try {
            searchBar?.removeCallbacks(focusRunnable)
        }catch (e: Exception) {
            FileLogger.e(TAG, e.message)
        }
        // With the references dropped, later calls on this controller do nothing.
        searchBar = null
        listener = null
    }

    fun setSearchText(query: CharSequence, isFromClickItem: Boolean) {
        val editText = getSearchEditText()
        // setText fires onTextChanged, so the listener gets onItemSelected with the query before
        // any onPathChanged below.
        editText?.setText(query)
        editText?.setSelection(query.length)
        // Only item clicks with non-empty text report a path; typed text reaches the listener only
        // through onItemSelected.
        if (isFromClickItem && query.isNotEmpty()) {
            listener?.onPathChanged(query.toString())
        }
    }

    fun setHeaderVisible(visible: Boolean) {
        FileLogger.d(TAG, "setSearchHeaderVisible isVisible = $visible")
        searchBar?.apply {
            if (visible) {
                if (!inToolbar) {
                    showSearchInToolbar()
                }

                if (pendingFocus) {
                    // Disable the bar now and re-enable it shortly after, clearing its focus
                    setSearchBarEnabled(false)
                    // Runs 100 ms after posting; onDestroy removes it if the controller is
                    // destroyed first.
                    focusRunnable = Runnable {
                        setSearchBarEnabled(true)
                    }
                    postDelayed(
                        focusRunnable,
                        100L
                    )
                }

                FileLogger.d(TAG, "setSearchHeaderVisible layoutParams=${layoutParams}")
                // A bar with no layout params gets MATCH_PARENT both ways; otherwise only the
                // height is forced and the width is kept.
                if (this.layoutParams == null) {
                    this.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                } else {
                    this.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                // Reset whether or not a request was pending, so one markFocusPending affects only
                // the next show.
                pendingFocus = false
            } else {
                hideInToolBar()
                // Resetting the flag makes the next visible call show the bar in the toolbar
                // again.
                inToolbar = false
            }
        }
    }

    private fun showSearchInToolbar() {
        inToolbar = true
        searchBar?.apply {
            // Input method animation is off only around showInToolBar and then turned on, whatever
            // softAnimation was passed to showSearchView.
            setInputMethodAnimationEnabled(false)
            showInToolBar()
            setInputMethodAnimationEnabled(true)
        }
    }

    private inner class SearchTextListener : TextWatcher, TextView.OnEditorActionListener {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            s?.let {
                // Every change, including clearing the field, sends the full current text rather
                // than the changed range.
                listener?.onItemSelected(it.toString())
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Sets the clear button's accessibility label again after every edit.
            searchBar?.quickDeleteButton?.contentDescription =
                MyApplication.getContext().resources.getString(FileManagerStringIds.search_history_clear)
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Search and send both submit the field's text as a path and consume the action; other
            // actions return false so default handling goes on.
            return if (EditorInfo.IME_ACTION_SEARCH == actionId || EditorInfo.IME_ACTION_SEND == actionId) {
                val path = v?.text.toString()
                listener?.onPathChanged(path)
                true

            } else {
                false
            }
        }
    }



}
