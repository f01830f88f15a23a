package com.heytap.nearx.track.internal.upload.task

import bean.TrackBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import com.heytap.nearx.track.internal.upload.task.dao.BaseUploadTask
import network.NetworkUtils
import com.heytap.nearx.track.internal.common.content.AppContext

/** Uploads a module's real-time events. */
internal class RealtimeUploadTask(moduleId: Long) : BaseUploadTask(moduleId) {
    override val dataClass: Class<out TrackBean> = TrackRealTimeBean::class.java
}

/** Uploads a module's core events, on any network. */
internal class CoreUploadTask(moduleId: Long) : BaseUploadTask(moduleId) {
    override val dataClass: Class<out TrackBean> = TrackCoreAllNetBean::class.java
}

/** Uploads a module's core events that wait for Wi-Fi. */
internal class SubCoreUploadTask(moduleId: Long) : BaseUploadTask(moduleId) {
    override val dataClass: Class<out TrackBean> = TrackCoreWifiBean::class.java

    override fun canUpload() = super.canUpload() && NetworkUtils.getNetTypeName(AppContext.instance.context()) == "WIFI"
}

/** Uploads a module's not-core events. */
internal class NotCoreUploadTask(moduleId: Long) : BaseUploadTask(moduleId) {
    override val dataClass: Class<out TrackBean> = TrackNotCoreBean::class.java
}
