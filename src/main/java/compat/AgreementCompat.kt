package compat

import android.os.Build

/**
 * Which user agreement the exported build shows: the one updated in March 2025 ships with
 * Android 15 systems and later, the October 2024 one before them.
 */
object AgreementCompat {
    @JvmStatic
    fun isNewAgreement(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
}
