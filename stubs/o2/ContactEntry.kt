// Stand-in for the recipient-chips library's contact entry: the display name and the address a
// chip shows.
package o2

class ContactEntry private constructor(
    private val displayName: String?,
    private val address: String?,
    val isValid: Boolean
) {
    fun getDisplayName(): String? = displayName

    fun getAddress(): String? = address

    override fun toString(): String = "$displayName <$address>"

    companion object {
        @JvmStatic
        fun create(displayName: String?, address: String?, isValid: Boolean): ContactEntry =
            ContactEntry(displayName, address, isValid)
    }
}
