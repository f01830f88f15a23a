package com.ixtavio.overseas.ad.api

/** How app downloads of download ads are handed to the app store. */
class OapsDownloadConfig(val storePackage: String? = null, val secret: String? = null)
