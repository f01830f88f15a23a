package base

import com.heytap.nearx.track.TrackContext
import target.TrackTarget

/** An event of the tracking SDK: properties are put on it, then it is committed to a module's [TrackContext]. */
abstract class BaseEvent {
    abstract fun put(key: String, value: Any?): BaseEvent

    abstract fun applyTo(target: TrackTarget): BaseEvent

    abstract fun commit(context: TrackContext)
}
