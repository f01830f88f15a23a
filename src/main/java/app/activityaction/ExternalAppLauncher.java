package app.activityaction;

import android.app.Activity;

import app.lifecycle.FragmentNavigator;

/**
 * Each opener takes the launching activity and the path of the file to open.
 */
public interface ExternalAppLauncher extends FragmentNavigator {

    void openInOfficeSuite(Activity activity, String filePath);

    void openInWps(Activity activity, String filePath);

    void openInDocsApp(Activity activity, String filePath);
}
