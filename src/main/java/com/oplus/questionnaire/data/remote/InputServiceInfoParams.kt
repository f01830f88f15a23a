package com.oplus.questionnaire.data.remote

import com.oplus.questionnaire.data.entity.ServiceContentsInfo

/**
 * 接口请求参数
 *
 * @param timestamp 上次获取数据的时间戳
 */
data class InputServiceInfoParams (
    var moduleId: String,
    var serviceInfo: List<ServiceContentsInfo.ServiceInfoParams>?,
    var timestamp: Long?
)
