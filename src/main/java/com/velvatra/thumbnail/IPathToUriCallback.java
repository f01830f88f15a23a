/*
 * Maps a file path to a Uri; @Keep protects it from code shrinking.
 */
package com.velvatra.thumbnail;

import android.net.Uri;

import androidx.annotation.Keep;

@Keep
public interface IPathToUriCallback {
    Uri getFileProviderUri(String path);
}
