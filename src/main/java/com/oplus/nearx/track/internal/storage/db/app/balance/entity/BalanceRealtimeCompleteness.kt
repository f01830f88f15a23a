package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import model.BalanceRecord

/**
 * One row of the realtime upload balance table: how many events of an event_time were created and how many
 * uploaded. sequence_id "0" marks the open row that still takes counts; a sealed row holds a UUID.
 */
class BalanceRealtimeCompleteness(
    override var eventTime: Long = 0L,
    override var createNum: Long = 0L,
    override var uploadNum: Long = 0L,
    override var sequenceId: String = "0"
) : BalanceRecord
