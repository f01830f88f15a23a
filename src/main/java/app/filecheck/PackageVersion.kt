/*
 * Holds one version identity: model, region, hardware and software version and build date, printed
 * by toString as underscore-joined fields.
 */
package app.filecheck

import java.util.Locale

class PackageVersion {
    var model: String? = null
    var region: String? = null
    var hardVersion: String? = null
    var softVersion: String? = null
    var buildDate: Long = 0
    /**
     * Formats as model_hard_soft_region_date, so null fields print as "null".
     */
    override fun toString(): String {
        return String.format(
            Locale.getDefault(),
            "%s_%s_%s_%s_%d",
            model,
            hardVersion,
            softVersion,
            region,
            buildDate
        )
    }
}
