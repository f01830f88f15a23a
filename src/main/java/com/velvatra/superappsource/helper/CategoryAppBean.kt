/*
 * Immutable pair of a package name and a paths string, kept from shrinking.
 */
package com.velvatra.superappsource.helper

import androidx.annotation.Keep

@Keep
data class CategoryAppBean(
    val mPackageName: String = "",
    val mPaths: String = "",
)
