/*
 * Hands out database IOs: one data IO per numeric id and a single config IO. In the main process
 * it uses direct implementations; in other processes it uses proxies; before the SDK's init it
 * returns no-op ones. Data IOs are cached in dataDbs, and main-process ones are also kept in
 * mainDataDbs, so each id maps to one instance. The class is reached only through the lazy
 * companion instance.
 */
package com.heytap.nearx.track.internal.storage

import com.heytap.nearx.track.internal.storage.db.EmptyTrackConfigDbIo
import com.heytap.nearx.track.internal.storage.db.EmptyTrackDataDbIO
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbMainIo
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbProcessIoProxy
import com.heytap.nearx.track.internal.storage.db.TrackDataDbMainIO
import com.heytap.nearx.track.internal.storage.db.TrackDataDbProcessIOProxy
import com.heytap.nearx.track.internal.utils.ProcessUtil
import com.heytap.nearx.track.NearxTrackHelper
import dbio.ITrackConfigDbIo
import dbio.ITrackDataDbIo
import java.util.concurrent.ConcurrentHashMap

class TrackDbManager private constructor() {

    /**
     * Holds only direct main-process data IOs; in the main process, getOrCreateDataDb stores the
     * same object in dataDbs too.
     */
    private val mainDataDbs = ConcurrentHashMap<Long, TrackDataDbMainIO>(2)
    private val dataDbs = ConcurrentHashMap<Long, ITrackDataDbIo>()

    /**
     * Synchronized so that the check and creation run once per id, even when two threads miss the
     * cache together.
     */
    @Synchronized
    fun getOrCreateDataDb(dbId: Long): ITrackDataDbIo {
        if (dataDbs[dbId] == null) {
            dataDbs.putIfAbsent(
                dbId,
                if (ProcessUtil.isMainProcess()) {
                    getMainDataDb(dbId)
                } else {
                    TrackDataDbProcessIOProxy(dbId)
                }
            )
        }
        // The entry was present or was just inserted, and nothing in this class removes entries.
        return dataDbs[dbId]!!
    }

    fun getDataDb(dbId: Long): ITrackDataDbIo {
        return if (NearxTrackHelper.hasInit) {
            // A lock-free read of the concurrent map; the synchronized path is taken only when the
            // id is missing.
            dataDbs[dbId] ?: getOrCreateDataDb(dbId)
        } else {
            EmptyTrackDataDbIO.instance
        }
    }

    /**
     * Uses the same monitor as getOrCreateDataDb, which already holds it when it calls here; the
     * re-entry works because JVM locks are reentrant.
     */
    @Synchronized
    internal fun getMainDataDb(dbId: Long): TrackDataDbMainIO {
        var io = mainDataDbs[dbId]
        if (io == null) {
            io = TrackDataDbMainIO(dbId)
            mainDataDbs[dbId] = io
        }
        return io
    }

    private val trackConfigMainDb: TrackConfigDbMainIo by lazy {
            TrackConfigDbMainIo()
    }

    fun getMainConfigDb(): TrackConfigDbMainIo = trackConfigMainDb

    private val trackConfigProcessDb: TrackConfigDbProcessIoProxy by lazy {
            TrackConfigDbProcessIoProxy()
    }

    /**
     * The process check runs once, on first access, and later calls reuse that choice. Only the
     * matching lazy gets built, unless getMainConfigDb is called directly, which creates the main
     * IO in any process.
     */
    private val trackConfigDb: ITrackConfigDbIo by lazy {
        if (ProcessUtil.isMainProcess()) {
            trackConfigMainDb
        } else {
            trackConfigProcessDb
        }
    }

    fun getTrackConfigDbIo(): ITrackConfigDbIo = trackConfigDb

    /**
     * Before the SDK's init, no config database is created and the empty no-op IO is returned.
     */
    fun getConfigDb(): ITrackConfigDbIo {
        return if (NearxTrackHelper.hasInit) {
            getTrackConfigDbIo()
        } else {
            EmptyTrackConfigDbIo.instance
        }
    }

    companion object {
        val instance: TrackDbManager by lazy {
            TrackDbManager()
        }
    }
}
