package com.heytap.nearx.tangramconfig.util

import java.security.MessageDigest

/* Stand-in for the cloud-config SDK's digest helper: the lower-case hex MD5 of the text's UTF-8 bytes. */
fun md5(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
