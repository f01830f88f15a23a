package com.heytap.okhttp.extension.track.bean

/** The phase a call is in; CallTrackHelper reports it as the stage of a failure. */
enum class CallStage(private val stage: String) {
    UNKNWON("unknown"),
    NDS("dns"),
    SOKCET_CONNECT("socket_connect"),
    TLS_CONNECT("tls_connect"),
    WRITE_HEADER("write_header"),
    WRITE_BODY("write_body"),
    READ_HEADER("read_header"),
    READ_BODY("read_body");

    fun value(): String = stage
}
