/*
 * Holds an ad's title and package name, either of which may be null.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.entity

data class AdTitleAndPkg(
    val title: String?,
    val pkg: String?
)
