package com.oplus.questionnaire.data.bean

/**
 * What a card or banner shows and where its click leads; stored as JSON in SpaceDataEntity.contentInfo.
 */
class ContentInfo {
    var textInfoList: List<TextInfo>? = null
    var imageInfoList: List<ImageInfo>? = null
    var linkType: Int = 0
    var linkUrl: String? = null
    var linkTitle: Map<String, String>? = null
    var bakLinkUrl: String? = null
    var isContainTitle: Boolean = false
    var isCloseBtn: Boolean = false
    var type: String? = null

    /** The first text with the given role, or null. */
    fun getTextInfo(type: String): TextInfo? = textInfoList?.firstOrNull { it.type == type }

    /** The first image with the given role, or null. */
    fun getImageInfo(type: String): ImageInfo? = imageInfoList?.firstOrNull { it.type == type }
}
