package com.oplus.filemanager.room.model

/**
 * One row of collect_privacy: a piece of personal data the app collected (category), what it was
 * (content) and when (time). An id of 0 lets the table give the next id on insert.
 */
class CollectPrivacyEntity {
    var id: Long = 0
    var category: String? = null
    var content: String? = null
    var time: Long? = null
    var temp1: String? = null
    var temp2: String? = null
    var temp3: String? = null
}
