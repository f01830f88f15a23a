package app.share.uri;

import android.app.Activity;
import android.net.Uri;

import app.lifecycle.FragmentNavigator;

/**
 * Opens content addressed by a {@link Uri} from the given activity.
 */
public interface UriLauncher extends FragmentNavigator {
    /**
     * Content opens from the given host activity.
     */
    void openUri(Activity host, Uri uri, String mime, String title, String auxInfo);
}
