/*
 * Describes one whitelisted app entry whose fields are tagged with fixed indices one to five.
 */
package com.oplus.cloudconfig.bean

import androidx.annotation.Keep
import com.heytap.nearx.tangramconfig.anotation.FieldIndex

/**
 * Every field has a default, so an absent priority reads as -1.
 */
@Keep
data class WhiteListApp(
    @FieldIndex(index = 1) val appName: String = "",
    @FieldIndex(index = 2) val pkgName: String = "",
    @FieldIndex(index = 3) val fileFormat: String = "",
    @FieldIndex(index = 4) val priority: Int = -1,
    @FieldIndex(index = 5) val isShowRecommend: Boolean = false
)
