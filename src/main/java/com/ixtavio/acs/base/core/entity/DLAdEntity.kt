package com.ixtavio.acs.base.core.entity

/**
 * Picture lists are required; ids and transparent data may be null.
 */
data class DLAdEntity(
    val posId: String?, // position id
    val adId: String?, // ad id
    val transparent: String?, // transparent data
    val picUrls: List<String>,
    val picMd5s: List<String>,
    val picIds: List<Int>,
    val videoLteCacheable: Int?, // whether the video may be cached on a mobile network
    )
