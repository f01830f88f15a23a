/*
 * Maps a card type name to CardType; unknown names, including wrong case such as "Image", fall
 * back to DEFAULT.
 */
@file:JvmName("CardTypeKt")

package com.oplus.interconnect.share.sdk.data

internal fun String.toCardType(): CardType =
    when (this) {
        "default" -> CardType.DEFAULT
        "image" -> CardType.IMAGE
        "article" -> CardType.ARTICLE
        "styled" -> CardType.STYLED
        "personal_profile" -> CardType.PERSONAL_PROFILE
        else -> CardType.DEFAULT
    }
