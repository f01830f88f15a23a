package com.heytap.okhttp.extension.track.bean

/** A QUIC-versus-TCP race: who won and each side's cost. */
class RaceInfo {
    var winner: String? = null
    var tcp: RaceTcpInfo? = null
    var quic: RaceQuicInfo? = null

    override fun toString(): String = jsonOf(
        "winner" to winner,
        "tcp" to tcp?.let { org.json.JSONObject(it.toString()) },
        "quic" to quic?.let { org.json.JSONObject(it.toString()) }
    )
}
