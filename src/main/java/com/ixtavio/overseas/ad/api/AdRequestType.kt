package com.ixtavio.overseas.ad.api

/**
 *@description: ad request type
 */

enum class AdRequestType constructor(val value :Int) {
    //unknown request type
    UNKNOW(-1),
    //request type is normal request
    REQUEST_NORMAL(0),
    //request type is the request that only gets the ad from cache
    REQUEST_ONLY_USE_CACHE(5),
    //the ad is preloaded
    REQUEST_PRELOAD(6),

    //sdk internal request that preloads ad resources
    SDK_INTERNAL_REQUEST_PRELOAD_AD_RES(1),
    //sdk internal request made when the sdk is initialized
    SDK_INTERNAL_REQUEST_WHEN_SDK_INIT(2),
    //sdk internal request made when an ad is loaded
    SDK_INTERNAL_REQUEST_WHEN_LOAD_AD(3),
    //sdk internal request made for auto display
    SDK_INTERNAL_REQUEST_AUTO_DISPLAY(4);

    //get request type by value, UNKNOW if none matches
    companion object {
        @JvmStatic
        fun fromValue(integer : Int?): AdRequestType {
            for (type in values()) {
                // A null input never matches, so it returns UNKNOW. Matching is by value, not
                // ordinal, since the order here differs: fromValue(5) gives
                // REQUEST_ONLY_USE_CACHE.
                if (integer != null && type.value == integer) {
                    return type
                }
            }
            return UNKNOW
        }
    }
}
