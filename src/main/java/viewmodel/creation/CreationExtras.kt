package viewmodel.creation

/**
 * A map of key-value pairs that provides auxiliary information to a
 * [androidx.lifecycle.ViewModelProvider.Factory] during a call to its create function.
 * Every entry in this map is accessible within the create function.
 */

abstract class CreationExtras {
    /**
     * Key for searching an inside [CreationExtras] object.
     */
    interface Key

    /**
     * Represents an empty [CreationExtras] without information.
     */
    object Empty : CreationExtras() {
        /**
         * Empty answers null for every key and never reads its own map.
         */
        override fun get(key: Key): Any? = null
    }

    private val extrasMap: MutableMap<Key, Any?> = mutableMapOf()

    /**
     * Returns this [CreationExtras] as a mapping between a unique instance-aware Key
     * instance and an associated value.
     */
    val extras: MutableMap<Key, Any?>
        get() = extrasMap

    /**
     * Finds an object associated with the given [key] or null, if there is no such object.
     */
    abstract operator fun get(key: Key): Any?
}
