/*
 * Request body naming a module, with optional per-service id/version entries and timestamp.
 */
package com.oplus.questionnaire.data.bean

data class SpaceDataRequestBody(
    var moduleId: String,
    var serviceInfo: List<ServiceInfo>?,
    var timestamp: Long?
) {
    data class ServiceInfo(
        val serviceId: String = "",
        val version: Int =0
    )

}
