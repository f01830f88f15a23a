package com.oplus.filemanager.room.model

/**
 * One row of collect_privacy: a piece of personal information the app collected, its category, when
 * it was collected, and three spare columns. An id of 0 lets the table give the next id on insert.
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
