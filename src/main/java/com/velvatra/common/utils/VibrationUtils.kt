package com.velvatra.common.utils

import android.os.VibrationEffect
import android.os.Vibrator
import com.velvatra.common.MyApplication

/**
 * The short haptic tick that confirms a deletion.
 */
object VibrationUtils {

    @JvmStatic
    fun vibrate() {
        val vibrator = MyApplication.getAppContext().getSystemService(Vibrator::class.java) ?: return
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
        }
    }
}
