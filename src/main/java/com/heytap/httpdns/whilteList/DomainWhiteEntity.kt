package com.heytap.httpdns.whilteList

/** A host on the HTTP DNS white list. */
class DomainWhiteEntity @JvmOverloads constructor(var host: String = "")
