package app.category2;

import android.app.Activity;

import app.lifecycle.FragmentNavigator;

/**
 * Adds three message dialogs, each shown against the given activity.
 */
public interface ActivityCallback extends FragmentNavigator {
    void showRationale(Activity activity, String message);

    void showError(Activity activity, String message);

    void showConfirm(Activity activity, String message);
}
