/*
 * Holds a Gson-mapped risk-control strategy set with version, id, an expiry time defaulting to -1
 * and a forced-update flag.
 */
package com.velvatra.common.riskctrl

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StrategyConfig(
    val strategy: List<StrategyItem> = emptyList(),
    val version: String,
    @SerializedName("strategyId")
    val strategyId: String,
    @SerializedName("expireTime")
    val expireTime: Long = -1,
    val forceUpdate: Boolean = false
)
