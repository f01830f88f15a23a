/*
 * Holds the payload of a questionnaire service response as it is mapped from JSON field names by
 * Gson.
 */
package com.oplus.questionnaire.data.entity

import com.google.gson.annotations.SerializedName
import com.oplus.questionnaire.data.bean.FilletSizeConf

/**
 * Only timestamp and the last three fields are nullable. The last three default to null when built
 * from Kotlin.
 */
data class Data (
    @SerializedName("code") val code: Int,
    @SerializedName("moduleId") val moduleId: String,
    @SerializedName("timestamp") val timestamp: String?,
    @SerializedName("serviceContentsInfos") val serviceContentsInfos: List<ServiceContentsInfo>,
    @SerializedName("hasTargetLaunch") val hasTargetLaunch: Int? = null,
    @SerializedName("contentCategory") val contentCategory: String? = null,
    @SerializedName("filletSizeConf") val filletSizeConf: FilletSizeConf? = null,
)
