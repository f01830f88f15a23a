/*
 * Links an app package to a string of paths, read from config by field index; either field empty
 * makes it empty.
 */
package com.oplus.cloudconfig.bean

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
data class CategoryAppBean(
    @FieldIndex(index = 1)
    val mPackageName: String = "",

    @FieldIndex(index = 2)
    val mPaths: String = ""
) {
    fun isEmpty() = mPackageName.isEmpty() || mPaths.isEmpty()

    fun isNotEmpty() = !isEmpty()
}
