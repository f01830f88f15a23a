package app.loader;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A fragment that hands its list and view model to helpers working on the visible page, such as
 * the PC-connect data source.
 */
public interface BackPressHandler2 {

    RecyclerView getRecyclerView();

    ViewModel getViewModel();
}
