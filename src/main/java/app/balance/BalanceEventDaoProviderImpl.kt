/*
 * Implements the balance DAO by sending each operation to a content provider through
 * ContentResolver.call on BalanceUris.uri(), with appId in every request Bundle. Writes send
 * either records serialized as JSON strings or plain counts. Queries read a string list from the
 * returned Bundle and parse each entry with BalanceDataBuilder. Each method catches Throwable and
 * logs it, so a failing write has no effect on the caller and a failing query returns null. The
 * only state is the constructor's appId and context, which are never changed.
 */
package app.balance

import android.content.Context
import android.os.Bundle
import app.support2.BalanceDataBuilder
import app.support2.logger3
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import crypto.getStringArrayListSafely
import model.BalanceRecord
import provider.BalanceUris

/**
 * appId scopes every provider request to one app, and context only supplies the ContentResolver.
 */
class BalanceEventDaoProviderImpl(private val appId: Long,
                                  private val context: Context) : BalanceEventDao {

    companion object {
    }

    override fun removeBalanceList(balanceList: List<BalanceRecord>?) {
        // A null or empty list returns here, before any provider call is made.
        if (balanceList.isNullOrEmpty()) {
            return
        }
        try {
            val list = mutableListOf<String>()
            // Each record becomes a JSON string because the Bundle carries only a string list; the
            // ArrayList copy matches the type that putStringArrayList takes.
            balanceList.forEach {
                list.add(BalanceDataBuilder.toJson(it).toString())
            }

            context.contentResolver.call(BalanceUris.uri(), "removeBalance", null, Bundle().apply {
                putLong("appId", appId)
                putStringArrayList("balanceList", ArrayList(list))
            })
        } catch (throwable: Throwable) {
            // Any error, including one from serialization, is only logged; the caller cannot tell
            // whether the removal happened.
            logger3().d("Track.BalanceEventDaoProviderImpl", "appId=[$appId] removeBalance: error=$throwable")
        }
    }

    override fun queryBalanceHashList(): List<BalanceHashCompleteness>? {
                return try {
            // The provider is expected to answer with a Bundle; a null reply returns null
            // directly, without logging.
            val bundle = context.contentResolver.call(BalanceUris.uri(), "queryBalanceHashCompleteness", null, Bundle().apply {
                putLong("appId", appId)
            }) ?: return null
            // A missing or empty list gives null, not an empty list. Entries that parse to null
            // are skipped, so three strings with one unparsable give a two-element list, and all
            // unparsable give an empty list.
            bundle.getStringArrayListSafely("queryBalanceHashCompletenessData")?.takeIf { it.isNotEmpty() }?.let { dataList ->
                val res = mutableListOf<BalanceHashCompleteness>()
                dataList.forEach {
                    BalanceDataBuilder.parseHashCompleteness(it)?.let { value ->
                        res.add(value)
                    }
                }
                res
            }
        } catch (throwable: Throwable) {
            logger3().d("Track.BalanceEventDaoProviderImpl", "appId=[$appId] queryBalanceHashCompleteness: error=$throwable")
            null
        }
    }

    override fun insertUploadCompletenessBeanList(eventTime: Long, num: Long, uploadType: Int) {
        try {
            // Upload and create counts send the same four keys and differ only in the method name
            // given to the provider.
            context.contentResolver.call(BalanceUris.uri(), "insertBalanceUploadCount", null, Bundle().apply {
                putLong("appId", appId)
                putLong("eventTime", eventTime)
                putLong("num", num)
                putInt("uploadType", uploadType)
            })
        } catch (throwable: Throwable) {
            logger3().d("Track.BalanceEventDaoProviderImpl", "appId=[$appId] insertBalanceUploadCount: error=$throwable")
        }
    }

    override fun insertCreateCompletenessBeanList(eventTime: Long, num: Long, uploadType: Int) {
        try {
            context.contentResolver.call(BalanceUris.uri(), "insertBalanceCreateCount", null, Bundle().apply {
                putLong("appId", appId)
                putLong("eventTime", eventTime)
                putLong("num", num)
                putInt("uploadType", uploadType)
            })
        } catch (throwable: Throwable) {
            // This failure is logged with log() rather than d(), unlike the other methods here.
            logger3().log("Track.BalanceEventDaoProviderImpl", "appId=[$appId] insertBalanceCreateCount: error=$throwable")
        }
    }

    override fun cleanOverdueBalance() {
        try {
            // Only appId is sent, so which records count as overdue is left to the provider.
            context.contentResolver.call(BalanceUris.uri(), "cleanOverdueBalance", null, Bundle().apply {
                putLong("appId", appId)
            })
        } catch (throwable: Throwable) {
            logger3().d("Track.BalanceEventDaoProviderImpl", "appId=[$appId] cleanOverdueBalance: error=$throwable")
        }
    }

    override fun queryBalanceRealtimeList(): List<BalanceRealtimeCompleteness>? {
                return try {
            val bundle = context.contentResolver.call(BalanceUris.uri(), "queryBalanceRCompleteness", null, Bundle().apply {
                putLong("appId", appId)
            }) ?: return null
            // Same reply handling as the hash query: null for a missing or empty list, and entries
            // that fail to parse are dropped.
            bundle.getStringArrayListSafely("queryBalanceRCompletenessData")?.takeIf { it.isNotEmpty() }?.let { dataList ->
                val res = mutableListOf<BalanceRealtimeCompleteness>()
                dataList.forEach {
                    BalanceDataBuilder.parseRealtimeCompleteness(it)?.let { value ->
                        res.add(value)
                    }
                }
                res
            }
        } catch (throwable: Throwable) {
            logger3().d("Track.BalanceEventDaoProviderImpl", "appId=[$appId] queryBalanceRCompleteness: error=$throwable")
            null
        }
    }

    override fun queryBalanceList(): List<BalanceCompleteness>? {
                return try {
            val bundle = context.contentResolver.call(BalanceUris.uri(), "queryBalanceCompleteness", null, Bundle().apply {
                putLong("appId", appId)
            }) ?: return null
            // Same reply handling again, with parseCompleteness used for each entry.
            bundle.getStringArrayListSafely("queryBalanceCompletenessData")?.takeIf { it.isNotEmpty() }?.let { dataList ->
                val res = mutableListOf<BalanceCompleteness>()
                dataList.forEach {
                    BalanceDataBuilder.parseCompleteness(it)?.let { value ->
                        res.add(value)
                    }
                }
                res
            }
        } catch (throwable: Throwable) {
            logger3().d("Track.BalanceEventDaoProviderImpl", "appId=[$appId] queryBalanceCompleteness: error=$throwable")
            null
        }
    }
}
