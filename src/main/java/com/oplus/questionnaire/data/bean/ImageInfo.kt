package com.oplus.questionnaire.data.bean

/**
 * One image of a card or banner, with its light and dark URLs and its role ("image_bg").
 */
class ImageInfo {
    var picUrl: String? = null
    var darkPicUrl: String? = null
    var type: String? = null
}
