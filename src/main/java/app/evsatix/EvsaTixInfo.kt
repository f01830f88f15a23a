/*
 * Holds an app's package name, label and icon bytes. Equality and hashCode use only packageName,
 * so two infos with different labels or icons compare equal.
 */
package app.evsatix

class EvsaTixInfo(
    val packageName: String,
    var label: String = "",
    var icon: ByteArray? = null
) {
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null || javaClass != other.javaClass -> false
            packageName == (other as EvsaTixInfo).packageName -> true
            else -> false
        }
    }

    override fun hashCode(): Int = packageName.hashCode()

    override fun toString(): String = super.toString()
}
