package app.balance

import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import model.BalanceRecord

/**
 * The balance tables of an app: per minute, how many events were created and how many uploaded, in
 * one table per upload type (general, hash, realtime).
 */
interface BalanceEventDao {
    fun insertCreateCompletenessBeanList(eventTime: Long, createNum: Long, uploadType: Int)

    fun insertUploadCompletenessBeanList(eventTime: Long, uploadNum: Long, uploadType: Int)

    /** Each query seals the rows it returns, so counts added later go to new rows. */
    fun queryBalanceList(): List<BalanceCompleteness>?

    fun queryBalanceHashList(): List<BalanceHashCompleteness>?

    fun queryBalanceRealtimeList(): List<BalanceRealtimeCompleteness>?

    fun removeBalanceList(list: List<BalanceRecord>?)

    fun cleanOverdueBalance()
}
