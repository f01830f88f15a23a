/*
 * Pairs a preview type code with its name, both mutable.
 */
package com.oplus.filemanager.cardwidget.recent.data

import androidx.annotation.Keep

@Keep
data class RecentPreviewItem(var type: Int, var name: String)
