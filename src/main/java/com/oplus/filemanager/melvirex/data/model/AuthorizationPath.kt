/*
 * Gson maps the JSON keys auth and authUrl onto this mutable holder.
 */
package com.oplus.filemanager.melvirex.data.model

import com.google.gson.annotations.SerializedName

data class AuthorizationPath(
    @SerializedName(value = "auth")
    var auth: Boolean = false,
    @SerializedName(value = "authUrl")
    var authUrl: String = ""
)
