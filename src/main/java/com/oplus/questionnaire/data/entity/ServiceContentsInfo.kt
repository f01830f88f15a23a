/*
 * Holds one service content entry and parses its content field, a JSON string, into the nested
 * Content type with Gson. mapperContent returns null for empty or malformed content, so callers
 * fall back to their own defaults. mapperToServiceInfoParams builds a ServiceInfoParams from the
 * id, as a string, and the version.
 */
package com.oplus.questionnaire.data.entity

import com.velvatra.common.utils.Logger
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class ServiceContentsInfo(
    @SerializedName("content") val content: String,
    @SerializedName("serviceId") val serviceId: Int,
    @SerializedName("version") val version: Int
) {
    data class Content(
        val antifatigueExposureMax: Int,
        val attributes: String,
        val contentTypeId: Int,
        val desc: Map<String, String>,
        val operatePositions: List<OperatePosition>,
        val picUrl: String,
        val title: Map<String, String>
    )

    fun mapperToServiceInfoParams(): ServiceInfoParams {
        return ServiceInfoParams(serviceId = serviceId.toString(), version = version)
    }

    fun mapperContent(): Content? {
        return if (content.isNotEmpty()) {
            try {
                val gson = Gson()
                // An anonymous TypeToken subclass gives Gson the Content type.
                val type = object: TypeToken<Content>() {}.type
                return gson.fromJson(content, type)
            } catch (e: Exception) {
                Logger.e("ServiceContentsInfo", "mapperContent has error -> ${e.toString()}")
                return null
            }
        } else {
            null
        }
    }

    data class ServiceInfoParams(val serviceId: String = "", val version: Int = 0)
}
