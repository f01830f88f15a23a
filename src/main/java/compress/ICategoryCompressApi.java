package compress;

import android.app.Activity;

import app.lifecycle.FragmentNavigator;

/**
 * The archives category: each opener takes the launching activity and the page's title.
 */
public interface ICategoryCompressApi extends FragmentNavigator {

    void startCompressFragment(Activity activity, String title);

    void startPickerCategoryCompressFragment(Activity activity, String title);

    void startCompressActivity(Activity activity, String title);
}
