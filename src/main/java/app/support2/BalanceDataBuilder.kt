package app.support2

import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import model.BalanceRecord
import org.json.JSONArray
import org.json.JSONObject

/** Balance rows as JSON: the body of a balance upload (one array per table), and single rows to and from text. */
object BalanceDataBuilder {
    @JvmStatic
    fun buildBody(
        balanceList: List<BalanceCompleteness>?,
        hashList: List<BalanceHashCompleteness>?,
        realtimeList: List<BalanceRealtimeCompleteness>?
    ): JSONObject = JSONObject()
        .put("balance", toArray(balanceList))
        .put("balance_hash", toArray(hashList))
        .put("balance_realtime", toArray(realtimeList))

    private fun toArray(list: List<BalanceRecord>?) = JSONArray().apply { list?.forEach { put(toJson(it)) } }

    @JvmStatic
    fun toJson(record: BalanceRecord): JSONObject = JSONObject()
        .put("event_time", record.eventTime)
        .put("create_num", record.createNum)
        .put("upload_num", record.uploadNum)
        .put("sequence_id", record.sequenceId)

    @JvmStatic
    fun parseCompleteness(text: String): BalanceCompleteness? = parse(text)?.let {
        BalanceCompleteness(it.getLong("event_time"), it.getLong("create_num"), it.getLong("upload_num"), it.getString("sequence_id"))
    }

    @JvmStatic
    fun parseHashCompleteness(text: String): BalanceHashCompleteness? = parse(text)?.let {
        BalanceHashCompleteness(it.getLong("event_time"), it.getLong("create_num"), it.getLong("upload_num"), it.getString("sequence_id"))
    }

    @JvmStatic
    fun parseRealtimeCompleteness(text: String): BalanceRealtimeCompleteness? = parse(text)?.let {
        BalanceRealtimeCompleteness(it.getLong("event_time"), it.getLong("create_num"), it.getLong("upload_num"), it.getString("sequence_id"))
    }

    private fun parse(text: String): JSONObject? = runCatching { JSONObject(text) }.getOrNull()
}
