package searchcontroller

import android.view.View
import androidx.fragment.app.Fragment
import com.oplus.filemanager.category.globalsearch.controller.SearchController
import com.oplus.filemanager.category.globalsearch.manager.filter.FilterCondition
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel

/**
 * The host of a search result page (the search activity, or the picker's search container): its
 * search bar, the shared search view model and the page shown now.
 */
interface ISearchController {
    fun getFragment(): Fragment?

    fun getSearchViewModel(): GlobalSearchViewModel?

    fun getSearchBar(): SearchController

    fun getCategoryType(): Int

    /** The filter conditions the host's category offers, null when it has none. */
    fun getFilterData(): List<FilterCondition>?

    fun isFilterPanelDisabled(): Boolean

    fun getHeaderView(): View?

    fun onSelectModeChanged(isSelectMode: Boolean)

    /** Searches again with the search bar's current text. */
    fun reloadData()

    fun hideSoftInput()
}
