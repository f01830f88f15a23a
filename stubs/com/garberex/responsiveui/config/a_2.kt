// Stand-in for the responsive-UI library's configuration model under the name the code calls: live
// values of the window configuration (m), its orientation (n), its size (o) and fold status (p),
// updated from the activity's configuration (s). A device with a hinge (the hinge-angle sensor
// feature) is folded while its window is phone-sized and unfolded once it is wider.
package com.garberex.responsiveui.config

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import screen.ScreenSizeInfo

class a_2 private constructor(private val context: Context, configuration: Configuration) {

    private val config = MutableLiveData<UIConfig>()
    private val orientation = MutableLiveData<Int>()
    private val screenSize = MutableLiveData<ScreenSizeInfo>()
    private val status = MutableLiveData<UIConfig.Status>()

    init {
        s(configuration)
    }

    fun m(): LiveData<UIConfig> = config

    fun n(): LiveData<Int> = orientation

    fun o(): LiveData<ScreenSizeInfo> = screenSize

    fun p(): LiveData<UIConfig.Status> = status

    /** Takes in a new configuration; only values that change are posted again. */
    fun s(configuration: Configuration) {
        val width = configuration.screenWidthDp
        val height = configuration.screenHeightDp
        // Devices without a fold report unfolded.
        val hinge = context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)
        val newStatus = if (hinge && UIConfig.windowTypeOf(width) == UIConfig.WindowType.SMALL) UIConfig.Status.FOLD else UIConfig.Status.UNFOLD
        val newConfig = UIConfig(newStatus, width, height, configuration.orientation, UIConfig.windowTypeOf(width))
        if (config.value != newConfig) config.value = newConfig
        if (orientation.value != configuration.orientation) orientation.value = configuration.orientation
        // The fold state goes first: whoever reads the new size asks it.
        if (status.value != newStatus) status.value = newStatus
        val size = screenSize.value
        if (size == null || size.width != width || size.height != height) screenSize.value = ScreenSizeInfo(width, height)
    }

    companion object {
        /** The model for [activity], set from its current configuration. */
        @JvmStatic
        fun h(activity: ComponentActivity): a_2 = a_2(activity.applicationContext, activity.resources.configuration)
    }
}
