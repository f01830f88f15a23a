/*
 * Holds a package name together with the Context used with it.
 */
package com.velvatra.thumbnail.appicon

import android.content.Context

import androidx.annotation.Keep

@Keep
data class AppIconThumbnail(
    var packageName: String = "",
    var context: Context,
)
