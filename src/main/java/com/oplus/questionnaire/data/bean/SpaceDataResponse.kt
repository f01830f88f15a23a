/*
 * Response wrapper holding a status code, optional Data payload and message.
 */
package com.oplus.questionnaire.data.bean

import com.oplus.questionnaire.data.entity.Data

data class SpaceDataResponse(
    var code: Int,
    var data: Data?,
    var message: String?
)
