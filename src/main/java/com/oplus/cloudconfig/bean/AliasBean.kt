/*
 * Describes one alias for a storage path, tied to an app package, with fields mapped from a config
 * record by index.
 */
package com.oplus.cloudconfig.bean

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

@Keep
data class AliasBean(
    @FieldIndex(index = 1)
    val mPath: String = "",

    @FieldIndex(index = 2)
    val mPackageName: String = "",

    @FieldIndex(index = 3)
    val mAlias: String = "",

    @FieldIndex(index = 4)
    val mDefault: String = "" // "0" 表示需要已安装，"1" 表示无条件使用该alias
) {
    /**
     * Any single empty field makes the bean empty, so all four must be set for it to be used.
     */
    fun isEmpty() = mPath.isEmpty() || mPackageName.isEmpty() || mAlias.isEmpty() || mDefault.isEmpty()

    fun isNotEmpty() = !isEmpty()
}
