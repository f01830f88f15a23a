package app.filemanager.callback;

import android.app.Activity;

import app.lifecycle.FragmentNavigator;

/**
 * Receives activity lifecycle events and per-task results, with the task passed as a plain Object.
 */
public interface ActivityCallback extends FragmentNavigator {
    void onActivityCreated(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onItemChecked(Object task, boolean isSuccess);

    boolean canHandle(Object task);
}
