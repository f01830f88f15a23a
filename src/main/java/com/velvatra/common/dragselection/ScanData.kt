package com.velvatra.common.dragselection

/**
 * drmCount and statusCode stay mutable after creation, and statusCode defaults to 0.
 */
data class ScanData(
    val items: ArrayList<*>,
    val clipTypes: ArrayList<*>,
    var drmCount: Int,
    var statusCode: Int = 0
)
