package com.heytap.common.bean

/* Stand-in for the vendor network SDKs' three-state switch: unset (use the client's default), on, off. */
enum class BoolConfig { NONE, TRUE, FALSE }
