package album;

import android.app.Activity;

import app.lifecycle.FragmentNavigator;

/**
 * The photo album-set category: opens its page as an activity, inside the main screen or in the
 * picker, and reloads an album-set list it is handed as a plain Object.
 */
public interface ICategoryAlbumSetApi extends FragmentNavigator {
    void startAlbumSetFragment(Activity activity);

    void startAlbumSetActivity(Activity activity);

    void startPickerCategoryAlbumSetFragment(Activity activity);

    void onItemChecked(Object task, boolean isSuccess);

    boolean canHandle(Object task);
}
