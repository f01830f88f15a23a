/*
 * Value-style key for a DNS lookup, built from a host plus an optional port, tags, unit and
 * carrier, with equality and hashing over those fields so it can serve as a hash key.
 */
package dns2

class DnsIndex(
    val host: String,
    val port: Int? = null,
    val tags: HashMap<Any, Any?>? = null,
    var dnUnit: String? = null,
    var carrier: String? = null
) {
    /** The DNS type (DnsType value) the lookup asks for, when its caller names one. */
    var type: Int? = null

    /**
     * type is left out of equality, so two indexes that differ only in type compare equal; tags
     * are compared by map contents.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DnsIndex) return false

        if (host != other.host) return false
        if (port != other.port) return false
        if (tags != other.tags) return false
        if (dnUnit != other.dnUnit) return false
        if (carrier != other.carrier) return false

        return true
    }

    /**
     * Hashes the same five fields that equals compares, using 0 for null, so equal indexes always
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var result = host.hashCode()
        result = 31 * result + (port?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (dnUnit?.hashCode() ?: 0)
        result = 31 * result + (carrier?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DnsIndex(host=$host, port=$port, tags=$tags, dnUnit=$dnUnit, carrier=$carrier)"
    }
}
