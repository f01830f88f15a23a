package my

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

object PropertyDelegates {
    /**
     * A value set when its owner's life cycle begins and read after that; reading it before it is
     * set throws IllegalStateException.
     */
    fun <T : Any> lifeCycle(): ReadWriteProperty<Any?, T> = Delegates.notNull()
}
