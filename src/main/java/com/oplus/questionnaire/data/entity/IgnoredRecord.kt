/*
 * Mutable record pairing a service id with a timestamp; neither field is nullable.
 */
package com.oplus.questionnaire.data.entity

data class IgnoredRecord(
    var serviceId: Int,
    var timestamp: Long
)
