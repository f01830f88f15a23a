/*
 * Gson model holding a nullable auth flag that defaults to false.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class AuthorizationState(
    @SerializedName("auth")
    val auth: Boolean? = false
)
