package com.ixtavio.acs.base.core.entity

data class RetEntity @JvmOverloads constructor(
    var ret: Int? = -1, // result status code
    var extMsg: String? = "", // extra message of the result
    var adId: String? = "" // ad id
)
