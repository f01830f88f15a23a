package device

import android.content.Context
import app.compat2.HapticCompat

/**
 * What the device offers, as the views that depend on it ask. Views attach while they are on
 * screen; an answer is kept while any view is attached and read again after the last one detaches.
 */
object DeviceTypeUtils {
    private var attachedViews = 0
    private var strongHaptic: Boolean? = null

    fun attach(context: Context) {
        attachedViews++
    }

    fun detach() {
        if (attachedViews > 0) attachedViews--
        if (attachedViews == 0) strongHaptic = null
    }

    /** Whether the device has the linear motor that strong haptic feedback needs. */
    fun supportStrongHaptic(context: Context): Boolean =
        strongHaptic ?: (HapticCompat.getLinearMotorVibrator() != null).also {
            if (attachedViews > 0) strongHaptic = it
        }

    fun isStrongHapticDevice(context: Context): Boolean = supportStrongHaptic(context)
}
