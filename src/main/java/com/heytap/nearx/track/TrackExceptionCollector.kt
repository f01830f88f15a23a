package com.heytap.nearx.track

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A process a module's events were recorded in, as [TrackContext.addProcess] is told of it. */
class TrackProcess(val name: String)

/** The module whose events are being recorded now; 0 while none is ([TrackContext.getCurrentInstance]). */
object SnapshotRequest {
    @Volatile
    var moduleId: Long = 0L
}

/** Keeps, for one module, the processes its events came from; the latest is the current record. */
class TrackExceptionCollector private constructor(val moduleId: Long) {

    class Record(private val process: TrackProcess) {
        fun process(): TrackProcess = process
    }

    private val records = CopyOnWriteArrayList<Record>()

    fun addProcess(process: TrackProcess) {
        records.add(Record(process))
    }

    fun currentRecord(): Record? = records.lastOrNull()

    companion object {
        private val collectors = ConcurrentHashMap<Long, TrackExceptionCollector>()

        fun getInstance(context: Context, moduleId: Long): TrackExceptionCollector =
            collectors.getOrPut(moduleId) { TrackExceptionCollector(moduleId) }
    }
}
