/*
 * Response envelope holding a status code, message and nullable entity list.
 */
package com.oplus.questionnaire.data.bean

import com.oplus.questionnaire.data.entity.AntiFatigueEntity

data class AntiFatigueResponse(
    var code: Int,
    var msg: String,
    val data: List<AntiFatigueEntity>?
)
