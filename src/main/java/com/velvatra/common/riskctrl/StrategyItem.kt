/*
 * Holds one strategy entry: module, action code, optional data ids and the JSON "rules" string.
 */
package com.velvatra.common.riskctrl

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StrategyItem(
    val module: String,
    val action: Int,
    @SerializedName("dataIds")
    val dataIds: List<String>? = null,
    @SerializedName("rules")
    val adBlockRule: String? = null,
)
