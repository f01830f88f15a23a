/*
 * Mutable file metadata record; every field defaults to empty or zero, so an instance can start
 * blank and be filled in later.
 */
package com.velvatra.common.bean

data class SearchDataBean(
    var fileName: String = "",
    var sourcePackage: String = "",
    var sourceName: String = "",
    var fileTime: Long = 0,
    var sourceType: Int = 0,
    var fileSize: Long = 0,
    var detectTime: Long = 0,
) {

    /**
     * True only when all seven fields still hold their defaults, so SearchDataBean() gives true.
     */
    fun isRawData() = fileName.isEmpty() && sourceName.isEmpty() && sourcePackage.isEmpty() &&
            fileSize == 0L && fileTime == 0L && sourceType == 0 && detectTime == 0L

    companion object {
        const val TAG = "SearchDataBean"
    }
}
