package com.oplus.questionnaire.data.bean

/**
 * Both data and message are nullable, so check them before use.
 */
data class SpaceDataResponse(
    var code: Int,
    var data: Data?,
    var message: String?
)
