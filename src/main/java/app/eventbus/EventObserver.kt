/*
 * Key for one observer's subscription to one event: two instances are equal exactly when both ids
 * match.
 */
package app.eventbus

import android.text.TextUtils

data class EventObserver(

    val observerId: String,

    val eventId: String,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is EventObserver) {
            if (TextUtils.equals(other.eventId, eventId)
                && TextUtils.equals(
                    other.observerId,
                    observerId
                )
            ) return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Mixes both ids so equal keys hash alike, as HashMap lookups require.
        return observerId.hashCode() + eventId.hashCode() * 31
    }
}
