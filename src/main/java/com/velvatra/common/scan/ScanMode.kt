/*
 * Enum with one DEFAULT constant that pairs a mutable list of scan ids with a popup array
 * resource, mapping popup positions to ids and back.
 */
package com.velvatra.common.scan

import androidx.annotation.ArrayRes
import com.velvatra.common.ArrayResourceIds
import app.scan.DefaultValues

enum class ScanMode(var orderIndexArray: MutableList<Int>,@ArrayRes val displayId : Int) {
    DEFAULT(DefaultValues.getDefaultValues(), ArrayResourceIds.scan_popup_item_list);

    fun getScanMode(index: Int): Int{
        return orderIndexArray[index]
    }

    fun indexOf(orderIndex: Int): Int{
        return orderIndexArray.indexOf(orderIndex)
    }

}
