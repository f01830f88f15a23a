/*
 * Bundles clip items and type strings with a drmCount and a statusCode that defaults to 0.
 */
package com.velvatra.common.dragselection

import android.content.ClipData

data class ScanData(
    val items: ArrayList<ClipData.Item>,
    val clipTypes: ArrayList<String>,
    var drmCount: Int,
    var statusCode: Int = 0
)
