package com.ixtavio.overseas.ad.api

object MixConstants {
    /** Latitude or longitude not given. */
    const val DEFAULT_LAT_OR_LON_VALUE = -999.0
}
