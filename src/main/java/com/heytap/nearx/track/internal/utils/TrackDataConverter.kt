package com.heytap.nearx.track.internal.utils

import android.content.ContentValues
import bean.TrackBean
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.oplus.nearx.track.internal.common.TrackEnv
import org.json.JSONObject

/**
 * Turns the SDK's config, module rows, events and accounts into ContentValues or text and back, so
 * they can cross to the main process's providers and come back in their reply URIs.
 */
object TrackDataConverter {

    fun toContentValues(config: NearxTrackHelper.TrackConfig): ContentValues = ContentValues().apply {
        put("env", config.env.name)
        put("logLevel", config.logLevel.name)
        put("timeout", config.timeout)
        put("channelId", config.buildInfo.channelId)
        put("buildNo", config.buildInfo.buildNo)
        put("region", config.buildInfo.region)
        put("romVersion", config.buildInfo.romVersion)
    }

    fun toTrackConfig(values: ContentValues): NearxTrackHelper.TrackConfig =
        NearxTrackHelper.TrackConfig.Builder()
            .setEnv(TrackEnv.valueOf(values.getAsString("env") ?: TrackEnv.RELEASE.name))
            .setLogLevel(LogLevel.valueOf(values.getAsString("logLevel") ?: LogLevel.LEVEL_NONE.name))
            .setTimeout(values.getAsInteger("timeout") ?: 30 * 1000)
            .buildWith(
                ApkBuildInfo(
                    channelId = values.getAsString("channelId") ?: "",
                    buildNo = values.getAsString("buildNo") ?: "",
                    region = values.getAsString("region") ?: "",
                    romVersion = values.getAsString("romVersion") ?: ""
                )
            )

    fun fromModuleConfig(config: ModuleConfig): ContentValues = ContentValues().apply {
        put("moduleId", config.moduleId)
        put("url", config.url)
        put("headProperty", config.headProperty)
        put("eventProperty", config.eventProperty)
        put("channel", config.channel)
    }

    fun toModuleConfig(values: ContentValues): ModuleConfig = ModuleConfig(
        values.getAsLong("moduleId") ?: 0L,
        values.getAsString("url") ?: "",
        values.getAsString("headProperty") ?: "",
        values.getAsString("eventProperty") ?: "",
        values.getAsString("channel") ?: ""
    )

    fun moduleConfigToString(config: ModuleConfig): String = JSONObject()
        .put("moduleId", config.moduleId)
        .put("url", config.url)
        .put("headProperty", config.headProperty)
        .put("eventProperty", config.eventProperty)
        .put("channel", config.channel)
        .toString()

    fun toModuleConfig(text: String): ModuleConfig = JSONObject(text).let {
        ModuleConfig(
            it.optLong("moduleId"), it.optString("url"), it.optString("headProperty"),
            it.optString("eventProperty"), it.optString("channel")
        )
    }

    fun fromModuleIdData(idData: ModuleIdData): ContentValues = ContentValues().apply {
        put("moduleId", idData.moduleId)
        put("createTime", idData.createTime)
        put("updateTime", idData.updateTime)
    }

    fun toModuleIdData(values: ContentValues): ModuleIdData = ModuleIdData(
        values.getAsLong("moduleId") ?: 0L,
        values.getAsLong("createTime") ?: 0L,
        values.getAsLong("updateTime") ?: 0L
    )

    /** Reads a set written as its toString(), e.g. "[1, 42]". */
    fun toLongSet(text: String): HashSet<Long> =
        text.trim().removePrefix("[").removeSuffix("]").split(",")
            .mapNotNull { it.trim().toLongOrNull() }.toHashSet()

    fun beanToString(bean: TrackBean): String = JSONObject()
        .put("class", bean.javaClass.name)
        .put("id", bean.id)
        .put("eventType", bean.eventType)
        .put("eventId", bean.eventId)
        .put("eventTime", bean.eventTime)
        .put("eventCount", bean.eventCount)
        .put("appVersion", bean.appVersion)
        .put("access", bean.access)
        .put("sequenceId", bean.sequenceId)
        .put("uploadTryCount", bean.uploadTryCount)
        .put("sessionId", bean.sessionId)
        .put("eventInfo", bean.eventInfo)
        .put("eventExtField", bean.eventExtField)
        .toString()

    /** The bean a text of [beanToString] describes; null when the text or its class is not one. */
    fun beanFromString(text: String?): TrackBean? = try {
        val json = JSONObject(text ?: "")
        (Class.forName(json.getString("class")).getDeclaredConstructor().newInstance() as TrackBean).apply {
            id = json.optLong("id")
            eventType = json.optString("eventType")
            eventId = json.optString("eventId")
            eventTime = json.optLong("eventTime")
            eventCount = json.optLong("eventCount", 1L)
            appVersion = json.optString("appVersion")
            access = json.optString("access")
            sequenceId = json.optString("sequenceId")
            uploadTryCount = json.optLong("uploadTryCount")
            sessionId = json.optString("sessionId")
            eventInfo = json.optString("eventInfo")
            eventExtField = json.optString("eventExtField")
        }
    } catch (e: Exception) {
        null
    }

    fun fromBeans(beans: List<TrackBean>): ContentValues = ContentValues().apply {
        put("size", beans.size.toString())
        beans.forEachIndexed { i, bean -> put(i.toString(), beanToString(bean)) }
    }

    /** The beans [fromBeans] wrote; entries that are not beans are skipped. */
    fun toBeans(values: ContentValues): List<TrackBean> =
        (0 until (values.getAsString("size")?.toInt() ?: 0)).mapNotNull { beanFromString(values.getAsString(it.toString())) }

    fun fromAccount(account: TrackAccountData): ContentValues = ContentValues().apply {
        put("startTime", account.startTime)
        put("endTime", account.endTime)
        put("postCount", account.postCount)
        put("successRequestCount", account.successRequestCount)
        put("failRequestCount", account.failRequestCount)
        put("failRequestReason", account.failRequestReason)
    }

    fun toAccount(values: ContentValues): TrackAccountData = TrackAccountData(
        values.getAsLong("startTime") ?: 0L,
        values.getAsLong("endTime") ?: 0L,
        values.getAsInteger("postCount") ?: 0,
        values.getAsInteger("successRequestCount") ?: 0,
        values.getAsInteger("failRequestCount") ?: 0,
        values.getAsString("failRequestReason")
    )
}
