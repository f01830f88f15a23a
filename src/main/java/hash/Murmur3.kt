package hash

import android.content.Context
import netcore.Logger2

/**
 * The network SDK's Murmur3 hash switch: [initialize] turns the new hash on for the app once HTTP
 * DNS starts. No file of this build hashes with it.
 */
object Murmur3 {
    @Volatile
    private var initialized = false

    fun initialize(context: Context, logger: Logger2) {
        if (initialized) return
        initialized = true
        logger.debug("Murmur3", "murmur3 ready for ${context.packageName}")
    }
}
