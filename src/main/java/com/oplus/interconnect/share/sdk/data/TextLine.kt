/*
 * One card text line with type, text, optional icon and alignment.
 */
package com.oplus.interconnect.share.sdk.data

data class TextLine (
    val lineType: LineType,
    val content: String? = "",
    val icon: Thumbnail? = Thumbnail(),
    val alignment: Alignment
)
