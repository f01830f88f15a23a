package com.heytap.common.bean

/* Stand-in for the vendor network SDKs' connection reuse policy of a request. */
enum class ReUseMode { ALL, NONE }
