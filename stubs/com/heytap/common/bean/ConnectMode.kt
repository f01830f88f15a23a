package com.heytap.common.bean

/* Stand-in for the vendor network SDKs' connection mode of a request (plain TCP, or QUIC where a stack has it). */
enum class ConnectMode { TCP, QUIC }
