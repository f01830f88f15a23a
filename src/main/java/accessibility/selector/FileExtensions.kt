package accessibility.selector

import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.view.Display

/** Screen state of the device, as the script matching reads it. */
internal object FileExtensions {
    /** 1 on a flip phone's outer (small) screen, 0 otherwise. */
    fun getFoldState(context: Context): Int {
        return if (hasFeature(context, "oplus.hardware.type.fliphone", false) &&
            context.resources.configuration.smallestScreenWidthDp < SMALL_SCREEN_DP
        ) 1 else 0
    }

    /** Whether the system declares [feature]; [default] when it can't be asked. */
    fun hasFeature(context: Context, feature: String, default: Boolean): Boolean {
        return runCatching { context.packageManager.hasSystemFeature(feature) }.getOrDefault(default)
    }

    /** An unfolded foldable: a fold device showing a large screen. */
    fun isUnfolded(context: Context): Boolean {
        return hasFeature(context, "oplus.hardware.type.fold", false) &&
            context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /** The default display's rotation (Surface.ROTATION_*). */
    fun getRotation(context: Context): Int {
        val displayManager = context.getSystemService(DisplayManager::class.java)
        return displayManager?.getDisplay(Display.DEFAULT_DISPLAY)?.rotation ?: 0
    }

    private const val SMALL_SCREEN_DP = 360
}
