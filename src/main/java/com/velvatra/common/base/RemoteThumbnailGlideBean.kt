/*
 * Holds one path, empty by default; @Keep stops shrinking from removing or renaming it.
 */
package com.velvatra.common.base

import androidx.annotation.Keep

@Keep
class RemoteThumbnailGlideBean {
    var path: String = ""
}
