package app.thumbnail.fetch

import android.content.Context
import com.velvatra.thumbnail.ServiceRequest

/**
 * Resolves occupied document thumbnail service ordinals to a [ServiceRequest] set.
 *
 * Ordinal mapping: 1 → SERVICE_1, 2 → SERVICE_2, …, 6 → SERVICE_6.
 *
 * When no known ordinal is provided, selects the default service triple based on the app's package:
 * packages listed in [ServiceRequest.secondGroupPackages] → SERVICE_4/5/6; all other apps → SERVICE_1/2/3.
 */
internal object OccupyServiceResolver {

    /**
     * Maps occupy ordinals to [ServiceRequest] set.
     *
     * @param context used to determine the app's package name for default selection
     * @param occupyServices raw ordinals (1..6)
     * @return non-empty set of [ServiceRequest]
     */
    fun resolveOccupyServices(context: Context, occupyServices: Set<Int>): Set<ServiceRequest> {
        // Ordinals outside 1..6 are dropped and duplicates collapse into the set. For example, {2,
        // 2, 9} → {SERVICE_2}.
        val occupy = occupyServices.mapNotNull { ordinal ->
            when (ordinal) {
                1 -> ServiceRequest.SERVICE_1
                2 -> ServiceRequest.SERVICE_2
                3 -> ServiceRequest.SERVICE_3
                4 -> ServiceRequest.SERVICE_4
                5 -> ServiceRequest.SERVICE_5
                6 -> ServiceRequest.SERVICE_6
                else -> null
            }
        }.toMutableSet()

        // Defaults apply only when nothing mapped, as with an empty set or {9}. Any known ordinal
        // suppresses the defaults, so the result is never empty.
        if (occupy.isEmpty()) {
            // No known occupy ordinal — select default service triple based on app package
            val packageName = context.packageName
            // Membership is tested with the running app's own package name.
            if (!ServiceRequest.secondGroupPackages.contains(packageName)) {
                // Regular app: use SERVICE_1..3
                occupy.add(ServiceRequest.SERVICE_1)
                occupy.add(ServiceRequest.SERVICE_2)
                occupy.add(ServiceRequest.SERVICE_3)
            } else {
                // Listed package: use SERVICE_4..6
                occupy.add(ServiceRequest.SERVICE_4)
                occupy.add(ServiceRequest.SERVICE_5)
                occupy.add(ServiceRequest.SERVICE_6)
            }
        }

        ThumbnailLog.debug("YoZoDocThumbService", "getOccupyThumbServices: $occupy")
        return occupy
    }
}
