package com.heytap.okhttp.extension.track.bean

/** The QUIC side of a race. */
class RaceQuicInfo {
    var quic_cost = 0L
    var is_ex_happen = false
    var quic_ex_name: String? = null
    var quic_ex_message: String? = null
    var quic_ex_cause_name: String? = null
    var quic_ex_cause_message: String? = null

    override fun toString(): String = jsonOf(
        "quic_cost" to quic_cost,
        "is_ex_happen" to is_ex_happen,
        "quic_ex_name" to quic_ex_name,
        "quic_ex_message" to quic_ex_message,
        "quic_ex_cause_name" to quic_ex_cause_name,
        "quic_ex_cause_message" to quic_ex_cause_message
    )
}
