/*
 * Holds one mutable questionnaire record, whose body is kept as raw content text.
 */
package com.oplus.questionnaire.data.entity

data class Questionnaire(
    var serviceId: Int,
    var moduleId: String,
    var timestamp: String?,
    var version: Int,
    var sort: Int,
    var content: String,
    var type: Int
)
