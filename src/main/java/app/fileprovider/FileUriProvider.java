/*
 * Declares one method that returns a Uri for sharing a file, given a context and a share type.
 */
package app.fileprovider;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public interface FileUriProvider {
    Uri getShareUri(Context context, String shareType, File file);
}
