package viewmodel.creation

/**
 * A map that associates keys with objects of any type and provides
 * a way to fill this map from another one, and to add new entries.
 *
 * @param initialExtras the initial extras.
 */

class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {

    init {
        // Copies the entries into this instance's own map. Later changes to either map do not
        // reach the other, but the values are shared.
        extras.putAll(initialExtras.extras)
    }

    override fun get(key: Key): Any? {
        return extras[key]
    }

    /**
     * Adds a key, value pair to the store.
     */
    fun set(key: Key, t: Any?) {
        // Overwrites any earlier value for the key. A stored null looks the same as an absent key
        // to get.
        extras[key] = t
    }
}
