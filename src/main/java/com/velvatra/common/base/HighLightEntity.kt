/*
 * Turns space-separated offset strings on the title and content entities into highlight positions
 * and title keywords.
 */
package com.velvatra.common.base

import com.velvatra.common.utils.FileLogger

class HighLightEntity {

    var title: ContentEntity? = null
    var content: ContentEntity? = null

    /**
     * Reads the first number of content.position, for example 3 from "3 7"; it is 0 when there is
     * no content or position, and the string must hold integers.
     */
    var contentHighLightStart: Int = 0
        get() = content?.position?.split(" ")?.get(0)?.toInt() ?: 0

    /**
     * Reads the second number, for example 7 from "3 7", so position needs at least two tokens.
     */
    var contentHighLightEnd: Int = 0
        get() = content?.position?.split(" ")?.get(1)?.toInt() ?: 0

    val titleKeyList: List<String>
        get() {
            val list = mutableListOf<String>()
            val position = title?.position?.split(" ")
            // Offsets come in start/end pairs, so the count is half the tokens and an odd trailing
            // number is ignored.
            val substringTitle = position?.size?.div(2) ?: 0
            FileLogger.debugWithTag("BaseFileBean", "HighLightEntity indexSize $substringTitle")
            if (position != null && substringTitle != 0) {
                for (index in 0 until substringTitle) {
                    val substring =
                        title?.content?.substring(position[index * 2].toInt(), position[index * 2 + 1].toInt())
                    if (substring != null) {
                        list.add(substring)
                        FileLogger.debugWithTag("BaseFileBean", "HighLightEntity key $substring")
                    }
                }
            }
            return list
        }
}
