/*
 * Gson model listing rom version and model pairs; Keep stops shrinking from renaming fields that
 * are matched by name.
 */
package com.velvatra.common.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OpenAnyConfig(
    val version: String,
    @SerializedName("config")
    val configs: List<Config>
) {
    @Keep
    data class Config(
        val romVersion: String,
        val model: String
    )
}
