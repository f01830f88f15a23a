package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.record.TrackRecord
import com.heytap.nearx.track.internal.record.TrackRecordManager
import dispatch.TaskDispatcher
import kotlin.jvm.internal.Ref

/**
 * 时长事件结束时提交记录
 */
internal class DurationTrackEventEndCommit(
        private val event: DurationTrackEvent,
        val context: TrackContext,
        private val jsonDataString: Ref.ObjectRef<String>
) : Function0<Unit> {
    override fun invoke() {
        commitRecord()
    }

    private fun commitRecord() {
        // The JSON is read from the Ref when invoked, so later changes to its element are
        // included. The time comes from the SDK clock (TaskDispatcher).
        TaskDispatcher.instance.requestCurrentTime { now ->
            TrackRecordManager
                .track(context, TrackRecord(event.recordType, event.recordId, now, jsonDataString.element))
        }
    }
}
