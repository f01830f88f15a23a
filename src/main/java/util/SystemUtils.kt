package util

import android.os.Build

/** Whether this system runs the open-any-file preview. */
object SystemUtils {
    /** The preview reads files through all-files access (PermissionHelper), which Android 11 brought. */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
