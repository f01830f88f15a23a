/*
 * Describes what a global search host must expose: its fragment, view model, search controller,
 * filter listener and root view. It also lets callers set or clear the query, show or hide search,
 * dismiss it, and ask whether a search is running and what its state is.
 */
package globalsearch.ui;

import android.view.View;

import com.oplus.filemanager.category.globalsearch.controller.FilterListener;
import com.oplus.filemanager.category.globalsearch.controller.SearchController;
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchFragment;
import com.oplus.filemanager.category.globalsearch.ui.GlobalSearchViewModel;

public interface GlobalSearchContract {
    void clearSearch();

    void dismiss();

    FilterListener getListController();

    GlobalSearchFragment getFragment();

    int getSearchState();

    SearchController getSearchController();

    GlobalSearchViewModel getViewModel();

    View getRootView2();

    boolean isSearching();

    void setQuery(String text);

    void setSearchVisible(boolean visible);

}
