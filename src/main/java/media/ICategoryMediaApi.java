package media;

import android.app.Activity;

import app.lifecycle.FragmentNavigator;

/**
 * The audio and video categories: each opens its list as an activity, inside the main screen or
 * in the picker.
 */
public interface ICategoryMediaApi extends FragmentNavigator {
    void startAudioActivity(Activity activity);

    void startAudioFragment(Activity activity);

    void startVideoActivity(Activity activity);

    void startVideoFragment(Activity activity);

    void startPickerCategoryAudioFragment(Activity activity);

    void startPickerCategoryVideoFragment(Activity activity);
}
