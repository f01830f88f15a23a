/*
 * Carries one entry of the recent card, with hasData marking whether real content is present.
 */
package com.oplus.filemanager.cardwidget.recent.data

import androidx.annotation.Keep

/**
 * 近期卡片的数据
 */
@Keep
data class RecentCardItemData(
    val title: String, val date: String, val img: String, val filePath: String,
    val fileName : String,
    val fileExt : String,
    val imageType : String,
    val hasData: Boolean
) {
    /**
     * Leaves out fileName, fileExt, imageType and hasData.
     */
    override fun toString(): String {
        return "RecentCardItemData(title='$title', date='$date', img='$img', filePath='$filePath')"
    }
}
