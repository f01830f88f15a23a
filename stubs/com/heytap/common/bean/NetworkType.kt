package com.heytap.common.bean

/* Stand-in for the vendor network SDKs' network a connection runs over (the default one, or Wi-Fi/cellular when bound). */
enum class NetworkType { DEFAULT, WIFI, CELLULAR }
