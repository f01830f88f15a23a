package app.lifecycle;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Fragment-level navigation and menu callbacks. The three activity checks default to false, so
 * implementers override only the ones that apply.
 */
public interface FragmentNavigator {
    void setIsHalfScreen(Fragment fragment, int type, boolean isHalfScreen);

    void onResumeLoadData(Fragment fragment);

    void onCreateOptionsMenu(Fragment fragment, Menu menu, MenuInflater inflater);

    boolean onMenuItemSelected(Fragment fragment, MenuItem item);

    boolean onNavigationItemSelected(Fragment fragment, MenuItem item);

    void backToTop(Fragment fragment);

    boolean onSideNavigationClicked(Fragment fragment, boolean isOpen);

    default boolean isStorageFragment(Activity activity) {
        return false;
    }

    default boolean isRecentFragment(Activity activity) {
        return false;
    }

    default boolean isParentChildActivity(Activity activity) {
        return false;
    }

    void permissionSuccess(Fragment fragment);

    /** The page's current folder; a page that does not browse folders gives "". */
    default String getCurrentPath(Fragment fragment) {
        return "";
    }

    void setCurrentFilePath(Fragment fragment, String path);

    void fromSelectPathResult(Fragment fragment, int result, List<String> data);

    void exitSelectionMode(Fragment fragment);

    /**
     * Accepts a null activity, and both fragment lookups may return null. Callers must handle
     * having no fragment.
     */
    Fragment getFragment(Activity activity);

    Fragment getPickerFragment(Activity activity);

    boolean pressBack(Fragment fragment);
}
