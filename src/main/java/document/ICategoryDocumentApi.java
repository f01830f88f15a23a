package document;

import android.app.Activity;

import app.lifecycle.FragmentNavigator;

/**
 * The documents category: opens its page, with the given title, as an activity, inside the main
 * screen or in the picker.
 */
public interface ICategoryDocumentApi extends FragmentNavigator {
    void startCategoryDocumentFragment(Activity activity, String title);

    void startPickerCategoryDocumentFragment(Activity activity, String title);

    void startCategoryDocumentActivity(Activity activity, String title);
}
