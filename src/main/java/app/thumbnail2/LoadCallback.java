/*
 * Receives each icon result: the bitmap, or a failure message, per key.
 */
package app.thumbnail2;

import android.graphics.Bitmap;

public interface LoadCallback {

    void onIconLoaded(String str, Bitmap bitmap);

    void onFailed(String str, String str2);
}
