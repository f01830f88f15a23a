/*
 * Gson model pairing an auth flag with a URL, both defaulted.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class AuthorizationPath(
    @SerializedName("auth")
    val auth: Boolean = false,
    @SerializedName("authUrl")
    val authUrl: String = ""
)
