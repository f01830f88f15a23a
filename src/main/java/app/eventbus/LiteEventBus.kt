/*
 * Process-wide event bus keyed by EventObserver. Each (observerId, eventId) pair gets one
 * ExternalLiveData, created on the first observeEvent and shared after that. sendEvent posts to
 * every entry whose eventId matches, whatever its observerId, and releaseObserver detaches an
 * owner and drops all entries for one observerId. One lock guards the map on all three paths.
 */
package app.eventbus

import android.text.TextUtils
import androidx.lifecycle.ExternalLiveData
import androidx.lifecycle.LifecycleOwner
import com.velvatra.common.utils.FileLogger

internal class LiteEventBus private constructor() {

    private val lock: Any = Any()

    private val eventObserversMap = HashMap<EventObserver, ExternalLiveData<Any?>>()

    companion object {

        private const val TAG = "LiteEventBus"

        // Built on first access; SYNCHRONIZED stops concurrent first calls from creating two
        // buses.
        private val lazyInstance: Lazy<LiteEventBus> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LiteEventBus()
        }

        val instance: LiteEventBus
            get() = lazyInstance.value

        fun getLazyInstance(): LiteEventBus = instance
    }

    fun releaseObserver(observerId: String, owner: LifecycleOwner) {
        synchronized(lock) {
            // filter copies the matches, so removing entries below does not change the map while
            // it is being iterated.
            val releaseMap = eventObserversMap.filter {
                TextUtils.equals(observerId, it.key.observerId)
            }
            if (releaseMap.isNotEmpty()) {
                releaseMap.keys.forEach { t ->
                    eventObserversMap[t]?.removeObservers(owner)
                    FileLogger.warnWithTag(TAG, "releaseObserver owner = $owner, t $t, eventObserversMap[t] ${eventObserversMap[t]}")
                    eventObserversMap.remove(t)
                }
            }
        }
    }

    fun <T> sendEvent(eventId: String, event: T) {
        FileLogger.debugWithTag(TAG, "send event = $eventId, event $event")
        synchronized(lock) {
            eventObserversMap.asSequence().forEach { map ->
                val t = map.key
                val r = map.value
                // Only existing entries receive the value, so an event sent before any
                // observeEvent for its id reaches no one.
                if (TextUtils.equals(t.eventId, eventId)) {
                    r.postValue(event)
                    FileLogger.infoWithTag(TAG, "send postValue $event")
                }
            }
        }
    }

    fun getOrCreateLiveData(eventObserver: EventObserver): ExternalLiveData<Any?>? {
        FileLogger.infoWithTag(TAG, "with $eventObserver start")
        // Failures are logged and become null, so callers must handle a null result.
        val result = runCatching {
            synchronized(lock) {
                eventObserversMap.getOrPut(eventObserver) { ExternalLiveData() }
            }
        }.onFailure {
            FileLogger.errorWithTagAndThrowable(TAG, "with eventObserver $eventObserver", it)
        }.getOrNull()
        FileLogger.infoWithTag(TAG, "with $eventObserver result $result")
        return result
    }

    fun observeEvent(
        eventId: String,
        observerId: String,
    ): ExternalLiveData<Any?>? {
        val eventObserver = EventObserver(observerId, eventId)
        return getOrCreateLiveData(eventObserver)
    }
}
